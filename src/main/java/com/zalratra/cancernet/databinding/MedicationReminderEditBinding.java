/*
 * Wraps the medication reminder edit screen in typed references: the date and time text, two radio
 * buttons for a daily or one-time reminder, and the toolbar. Either inflate overload hands the new
 * root to bind. Bind looks up each required view by id, turns the toolbar view into a nested
 * binding, and passes all of them to the private constructor. If any view is absent, it throws
 * with that view's resource name.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class MedicationReminderEditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dateAndTime;

  /**
   * The field names are camel case, but the ids they come from keep underscores (R.id.radio_daily,
   * R.id.radio_onetime). Search the layout by the id names, not the field names.
   */
  @NonNull
  public final AppCompatRadioButton radioDaily;

  @NonNull
  public final AppCompatRadioButton radioOnetime;

  @NonNull
  public final ToolbarBinding toolbar;

  private MedicationReminderEditBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dateAndTime, @NonNull AppCompatRadioButton radioDaily,
      @NonNull AppCompatRadioButton radioOnetime, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.dateAndTime = dateAndTime;
    this.radioDaily = radioDaily;
    this.radioOnetime = radioOnetime;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MedicationReminderEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly; attaching is a separate addView step, taken only when
   * attachToParent is true, and that step needs a non-null parent.
   */
  @NonNull
  public static MedicationReminderEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.medication_reminder_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedicationReminderEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // The labeled block turns every failed lookup into a jump to the shared error path. Views
    // after the missing one are not looked up at all.
    missingId: {
      id = R.id.dateAndTime;
      TextView dateAndTime = ViewBindings.findChildViewById(rootView, id);
      if (dateAndTime == null) {
        break missingId;
      }

      id = R.id.radio_daily;
      AppCompatRadioButton radioDaily = ViewBindings.findChildViewById(rootView, id);
      if (radioDaily == null) {
        break missingId;
      }

      id = R.id.radio_onetime;
      AppCompatRadioButton radioOnetime = ViewBindings.findChildViewById(rootView, id);
      if (radioOnetime == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar view is found first and then passed to ToolbarBinding.bind, so the field holds
      // a nested binding rather than a plain view.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new MedicationReminderEditBinding((RelativeLayout) rootView, dateAndTime, radioDaily,
          radioOnetime, binding_toolbar);
    }
    // Example: if dateAndTime resolves but radio_daily does not, id holds R.id.radio_daily here,
    // and the message reports that name even if radio_onetime is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
