/*
 * Wraps the inflated health report layout and keeps direct references to its labels, value fields,
 * reminder headers, action buttons, spinner, table and nested toolbar, so callers need no repeated
 * id lookups. Both inflate overloads end in bind. bind looks up every required child by resource
 * id in a fixed order and calls the private constructor only once all 22 are found. The toolbar is
 * found as a plain View and wrapped in its own ToolbarBinding. If any id is absent, bind throws
 * rather than return a partly filled object, so every public field of an instance refers to a
 * view.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class HealthReportViewBinding implements ViewBinding {
  /**
   * Set from the view given to bind, which casts it to RelativeLayout, so a layout whose root has
   * another type fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton addReminder;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final TextView dateRangeLabel;

  @NonNull
  public final TextView dateRangeValue;

  @NonNull
  public final TextView dateRunLabel;

  @NonNull
  public final TextView dateRunValue;

  /**
   * The five action buttons (delete, edit, editReminders, email and addReminder) are each looked
   * up on their own, so one missing button fails the whole bind even if the others exist.
   */
  @NonNull
  public final AppCompatButton delete;

  @NonNull
  public final AppCompatButton edit;

  @NonNull
  public final AppCompatButton editReminders;

  @NonNull
  public final AppCompatButton email;

  /**
   * headerNoReminders and headerRemindersSet are separate views and both must exist; nothing in
   * this class picks which one is visible.
   */
  @NonNull
  public final RelativeLayout headerNoReminders;

  @NonNull
  public final FrameLayout headerRemindersSet;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final TextView nameValue;

  @NonNull
  public final FrameLayout remindersContainer;

  @NonNull
  public final TextView remindersList;

  @NonNull
  public final TextView remindersSet;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final FrameLayout spinnerContainer;

  @NonNull
  public final TableLayout table;

  /**
   * Held as a nested binding rather than a raw view, so the toolbar's own children are reached
   * through this object's fields.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null;
   * the constructor only stores them.
   */
  private HealthReportViewBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton addReminder, @NonNull LinearLayout buttonsContainer,
      @NonNull TextView dateRangeLabel, @NonNull TextView dateRangeValue,
      @NonNull TextView dateRunLabel, @NonNull TextView dateRunValue,
      @NonNull AppCompatButton delete, @NonNull AppCompatButton edit,
      @NonNull AppCompatButton editReminders, @NonNull AppCompatButton email,
      @NonNull RelativeLayout headerNoReminders, @NonNull FrameLayout headerRemindersSet,
      @NonNull TextView nameLabel, @NonNull TextView nameValue,
      @NonNull FrameLayout remindersContainer, @NonNull TextView remindersList,
      @NonNull TextView remindersSet, @NonNull ScrollView scrollView, @NonNull Spinner spinner,
      @NonNull FrameLayout spinnerContainer, @NonNull TableLayout table,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.addReminder = addReminder;
    this.buttonsContainer = buttonsContainer;
    this.dateRangeLabel = dateRangeLabel;
    this.dateRangeValue = dateRangeValue;
    this.dateRunLabel = dateRunLabel;
    this.dateRunValue = dateRunValue;
    this.delete = delete;
    this.edit = edit;
    this.editReminders = editReminders;
    this.email = email;
    this.headerNoReminders = headerNoReminders;
    this.headerRemindersSet = headerRemindersSet;
    this.nameLabel = nameLabel;
    this.nameValue = nameValue;
    this.remindersContainer = remindersContainer;
    this.remindersList = remindersList;
    this.remindersSet = remindersSet;
    this.scrollView = scrollView;
    this.spinner = spinner;
    this.spinnerContainer = spinnerContainer;
    this.table = table;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root view on every call, the one that was passed to bind.
    return rootView;
  }

  @NonNull
  public static HealthReportViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and the caller must add
    // it to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HealthReportViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // params and the returned View is the layout root rather than the parent; the addView call
    // below does the attaching.
    View root = inflater.inflate(R.layout.health_report_view, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HealthReportViewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that, on a break, it names the view that was not found.
      // For example, if addReminder is found but buttonsContainer is not, the block exits with id
      // equal to R.id.buttonsContainer and the 20 later lookups never run.
      id = R.id.addReminder;
      // findChildViewById returns null when no view with this id exists under rootView, and that
      // null is what each check below tests.
      AppCompatButton addReminder = ViewBindings.findChildViewById(rootView, id);
      if (addReminder == null) {
        break missingId;
      }

      id = R.id.buttonsContainer;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.dateRangeLabel;
      TextView dateRangeLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateRangeLabel == null) {
        break missingId;
      }

      id = R.id.dateRangeValue;
      TextView dateRangeValue = ViewBindings.findChildViewById(rootView, id);
      if (dateRangeValue == null) {
        break missingId;
      }

      id = R.id.dateRunLabel;
      TextView dateRunLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateRunLabel == null) {
        break missingId;
      }

      id = R.id.dateRunValue;
      TextView dateRunValue = ViewBindings.findChildViewById(rootView, id);
      if (dateRunValue == null) {
        break missingId;
      }

      id = R.id.delete;
      AppCompatButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.edit;
      AppCompatButton edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.editReminders;
      AppCompatButton editReminders = ViewBindings.findChildViewById(rootView, id);
      if (editReminders == null) {
        break missingId;
      }

      id = R.id.email;
      AppCompatButton email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.headerNoReminders;
      RelativeLayout headerNoReminders = ViewBindings.findChildViewById(rootView, id);
      if (headerNoReminders == null) {
        break missingId;
      }

      id = R.id.headerRemindersSet;
      FrameLayout headerRemindersSet = ViewBindings.findChildViewById(rootView, id);
      if (headerRemindersSet == null) {
        break missingId;
      }

      id = R.id.nameLabel;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.nameValue;
      TextView nameValue = ViewBindings.findChildViewById(rootView, id);
      if (nameValue == null) {
        break missingId;
      }

      id = R.id.remindersContainer;
      FrameLayout remindersContainer = ViewBindings.findChildViewById(rootView, id);
      if (remindersContainer == null) {
        break missingId;
      }

      id = R.id.remindersList;
      TextView remindersList = ViewBindings.findChildViewById(rootView, id);
      if (remindersList == null) {
        break missingId;
      }

      id = R.id.remindersSet;
      TextView remindersSet = ViewBindings.findChildViewById(rootView, id);
      if (remindersSet == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.spinnerContainer;
      FrameLayout spinnerContainer = ViewBindings.findChildViewById(rootView, id);
      if (spinnerContainer == null) {
        break missingId;
      }

      id = R.id.table;
      TableLayout table = ViewBindings.findChildViewById(rootView, id);
      if (table == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Kept as a plain View because only the toolbar's root is needed to build the nested
      // binding.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after every other lookup has passed; nothing here catches an exception that
      // ToolbarBinding.bind raises, so it leaves this method unchanged.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Reached only when all 22 lookups succeed. The root cast comes last, so a wrong root type
      // shows up as ClassCastException rather than as a missing-view error.
      return new HealthReportViewBinding((RelativeLayout) rootView, addReminder, buttonsContainer,
          dateRangeLabel, dateRangeValue, dateRunLabel, dateRunValue, delete, edit, editReminders,
          email, headerNoReminders, headerRemindersSet, nameLabel, nameValue, remindersContainer,
          remindersList, remindersSet, scrollView, spinner, spinnerContainer, table,
          binding_toolbar);
    }
    // getResourceName turns the numeric id into the full package:type/entry name, so the message
    // ends in, for example, id/buttonsContainer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so no caller ever holds a binding with an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
