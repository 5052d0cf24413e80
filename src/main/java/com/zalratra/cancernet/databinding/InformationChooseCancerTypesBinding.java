/*
 * Binds the cancer type chooser layout: a LinearLayout root containing a ListView, a FrameLayout
 * field named spinner, and a nested toolbar. bind looks up these three children by id in that
 * order and wraps the toolbar view in its own ToolbarBinding. Only then does it build the
 * instance, and it throws with the missing id's name if any lookup fails.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class InformationChooseCancerTypesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listView;

  /**
   * Declared as FrameLayout, so the view found under R.id.spinner must be a FrameLayout, or the
   * typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout spinner;

  @NonNull
  public final ToolbarBinding toolbar;

  private InformationChooseCancerTypesBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listView, @NonNull FrameLayout spinner, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.listView = listView;
    this.spinner = spinner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InformationChooseCancerTypesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InformationChooseCancerTypesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.information_choose_cancer_types, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InformationChooseCancerTypesBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The id is stored before the lookup, so a break leaves it naming whichever of the three
      // views is missing.
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.spinner;
      FrameLayout spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Built only after the list and spinner lookups succeed.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new InformationChooseCancerTypesBinding((LinearLayout) rootView, listView, spinner,
          binding_toolbar);
    }
    // The message carries the full resource name of the first absent view, such as one ending in
    // id/listView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
