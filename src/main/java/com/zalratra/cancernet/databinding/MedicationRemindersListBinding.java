/*
 * Wraps the reminders list screen for one medication in typed references: an add-reminder button,
 * the medication name text, a container layout and the toolbar. Both inflate overloads pass the
 * inflated root to bind. Bind resolves the four required views in order, converts the toolbar view
 * into a nested binding, and builds the object through the private constructor. The first missing
 * id aborts the bind with an exception naming it.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

/**
 * Typed view references for R.layout.medication_reminders_list. The root is a LinearLayout, so
 * getRoot and the cast in bind use that type.
 */
public final class MedicationRemindersListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton addReminder;

  @NonNull
  public final TextView medicationName;

  /**
   * Only the container itself is bound. Any rows placed inside it later are not fields of this
   * binding and must be reached through this layout.
   */
  @NonNull
  public final LinearLayout remindersContainer;

  @NonNull
  public final ToolbarBinding toolbar;

  private MedicationRemindersListBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton addReminder, @NonNull TextView medicationName,
      @NonNull LinearLayout remindersContainer, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.addReminder = addReminder;
    this.medicationName = medicationName;
    this.remindersContainer = remindersContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MedicationRemindersListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout parameters during inflation. When attachToParent is true,
   * the root is added afterwards with addView, so a null parent is only valid when attachToParent
   * is false.
   */
  @NonNull
  public static MedicationRemindersListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.medication_reminders_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedicationRemindersListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Order of lookups: addReminder, medicationName, remindersContainer, toolbar. A break at any
    // step skips the rest.
    missingId: {
      id = R.id.addReminder;
      AppCompatButton addReminder = ViewBindings.findChildViewById(rootView, id);
      if (addReminder == null) {
        break missingId;
      }

      id = R.id.medicationName;
      TextView medicationName = ViewBindings.findChildViewById(rootView, id);
      if (medicationName == null) {
        break missingId;
      }

      id = R.id.remindersContainer;
      LinearLayout remindersContainer = ViewBindings.findChildViewById(rootView, id);
      if (remindersContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Built only once the toolbar view is known to exist, so the nested bind call never receives
      // null from this method.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new MedicationRemindersListBinding((LinearLayout) rootView, addReminder,
          medicationName, remindersContainer, binding_toolbar);
    }
    // Example: if addReminder and medicationName resolve but remindersContainer does not, id
    // equals R.id.remindersContainer. The message names that resource, and the toolbar lookup
    // never runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
