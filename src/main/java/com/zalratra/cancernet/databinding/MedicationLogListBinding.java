/*
 * Wraps the medication log list screen in typed references: an empty-state text, a RecyclerView, a
 * Spinner, the FrameLayout around it and the toolbar. Both inflate overloads pass the new root to
 * bind, which looks each view up by id in a fixed order and stops at the first one absent. Only
 * when all five are found does it build the nested toolbar binding and pass everything to the
 * private constructor.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class MedicationLogListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Spinner spinner;

  /**
   * Found by its own id, independently of spinner; bind never checks that the spinner actually
   * sits inside this container.
   */
  @NonNull
  public final FrameLayout spinnerContainer;

  @NonNull
  public final ToolbarBinding toolbar;

  private MedicationLogListBinding(@NonNull RelativeLayout rootView, @NonNull TextView empty,
      @NonNull RecyclerView recyclerView, @NonNull Spinner spinner,
      @NonNull FrameLayout spinnerContainer, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.empty = empty;
    this.recyclerView = recyclerView;
    this.spinner = spinner;
    this.spinnerContainer = spinnerContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MedicationLogListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout parameters from, so the root's
    // layout_ attributes from XML are ignored until the view is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MedicationLogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.medication_log_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedicationLogListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Lookups run in this order: empty, recyclerView, spinner, spinnerContainer, toolbar. If
    // several views are missing, only the first in this order is reported.
    missingId: {
      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested binding is created only after the toolbar view is found, so ToolbarBinding.bind
      // is never handed null from here.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast expects a RelativeLayout root; any other root type fails with ClassCastException
      // rather than the missing-view error.
      return new MedicationLogListBinding((RelativeLayout) rootView, empty, recyclerView, spinner,
          spinnerContainer, binding_toolbar);
    }
    // Example: if empty and recyclerView are found but spinner is not, id equals R.id.spinner when
    // the block is left. The exception text then names that resource, and spinnerContainer and
    // toolbar are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
