/*
 * Binds the health_report_reminder_edit layout, whose root is a RelativeLayout, to typed fields.
 * These are a dateAndTime text, a days edit text, a delete button, four label texts (label1,
 * label2, remindMeLabel, startingOnLabel) and an included toolbar bound through ToolbarBinding.
 * inflate builds the tree from the layout and passes its root to bind. bind resolves the eight ids
 * in that order and returns an object only when every one is found; otherwise it throws, naming
 * the first id that was absent.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class HealthReportReminderEditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dateAndTime;

  /**
   * Only the EditText is held here; nothing in this binding reads or checks its text, so turning
   * it into a number is up to the caller.
   */
  @NonNull
  public final EditText days;

  @NonNull
  public final AppCompatButton delete;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  @NonNull
  public final TextView remindMeLabel;

  @NonNull
  public final TextView startingOnLabel;

  @NonNull
  public final ToolbarBinding toolbar;

  private HealthReportReminderEditBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dateAndTime, @NonNull EditText days,
      @NonNull AppCompatButton delete, @NonNull TextView label1, @NonNull TextView label2,
      @NonNull TextView remindMeLabel, @NonNull TextView startingOnLabel,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.dateAndTime = dateAndTime;
    this.days = days;
    this.delete = delete;
    this.label1 = label1;
    this.label2 = label2;
    this.remindMeLabel = remindMeLabel;
    this.startingOnLabel = startingOnLabel;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HealthReportReminderEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HealthReportReminderEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the RelativeLayout root itself; the parent, when given, only
    // shapes its layout params until the optional addView below.
    View root = inflater.inflate(R.layout.health_report_reminder_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HealthReportReminderEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out skips the return, and id names the failed lookup. For example, if delete is
    // missing, dateAndTime and days have passed, the message names delete, and the labels and
    // toolbar are never checked.
    missingId: {
      id = R.id.dateAndTime;
      TextView dateAndTime = ViewBindings.findChildViewById(rootView, id);
      if (dateAndTime == null) {
        break missingId;
      }

      id = R.id.days;
      EditText days = ViewBindings.findChildViewById(rootView, id);
      if (days == null) {
        break missingId;
      }

      id = R.id.delete;
      AppCompatButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.label1;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label2;
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.remindMeLabel;
      TextView remindMeLabel = ViewBindings.findChildViewById(rootView, id);
      if (remindMeLabel == null) {
        break missingId;
      }

      id = R.id.startingOnLabel;
      TextView startingOnLabel = ViewBindings.findChildViewById(rootView, id);
      if (startingOnLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Found as a plain View so it can be passed to ToolbarBinding.bind, which binds the
      // toolbar's children.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Casting to RelativeLayout means a differently rooted layout throws ClassCastException
      // here, after all lookups passed.
      return new HealthReportReminderEditBinding((RelativeLayout) rootView, dateAndTime, days,
          delete, label1, label2, remindMeLabel, startingOnLabel, binding_toolbar);
    }
    // Reached only through a break, so id holds the first missing view; getResourceName gives its
    // package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
