/*
 * Wraps the view tree for the medication log entry edit screen in typed references: the date and
 * time text, the delete button, the medication text and the toolbar. Both inflate overloads end in
 * bind, which resolves every required child once and either hands all of them to the private
 * constructor or throws, naming the first id it could not find. Once built, the object only holds
 * these final references and the root.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class MedicationLogEntryEditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dateAndTime;

  @NonNull
  public final AppCompatButton delete;

  @NonNull
  public final TextView medication;

  /**
   * Holds a nested binding built from the view found under R.id.toolbar, not the raw view itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private MedicationLogEntryEditBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dateAndTime, @NonNull AppCompatButton delete, @NonNull TextView medication,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.dateAndTime = dateAndTime;
    this.delete = delete;
    this.medication = medication;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MedicationLogEntryEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater with attach set to false, so it only supplies layout
   * parameters. Attaching is done separately through addView, so passing true for attachToParent
   * needs a non-null parent.
   */
  @NonNull
  public static MedicationLogEntryEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.medication_log_entry_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedicationLogEntryEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path below. Only a run in
    // which every lookup succeeds reaches the return.
    missingId: {
      id = R.id.dateAndTime;
      TextView dateAndTime = ViewBindings.findChildViewById(rootView, id);
      if (dateAndTime == null) {
        break missingId;
      }

      id = R.id.delete;
      AppCompatButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.medication;
      TextView medication = ViewBindings.findChildViewById(rootView, id);
      if (medication == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast expects the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new MedicationLogEntryEditBinding((RelativeLayout) rootView, dateAndTime, delete,
          medication, binding_toolbar);
    }
    // Example: if dateAndTime and delete resolve but medication does not, id still holds
    // R.id.medication. The message then ends with that id's full resource name, in
    // package:id/medication form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
