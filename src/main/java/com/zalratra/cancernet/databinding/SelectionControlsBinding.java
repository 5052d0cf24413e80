/*
 * Gives typed access to the selection controls layout: select-all and select-none buttons inside a
 * container that is the layout root itself. bind looks up both buttons by id and throws naming the
 * first one missing. Other bindings call bind on an included container view, so this is the code
 * that checks its buttons there.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class SelectionControlsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton selectAll;

  /**
   * Refers to the same object as rootView, exposed under the container's own name.
   */
  @NonNull
  public final LinearLayout selectContainer;

  @NonNull
  public final AppCompatButton selectNone;

  private SelectionControlsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton selectAll, @NonNull LinearLayout selectContainer,
      @NonNull AppCompatButton selectNone) {
    this.rootView = rootView;
    this.selectAll = selectAll;
    this.selectContainer = selectContainer;
    this.selectNone = selectNone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectionControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectionControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and added manually, so attachToParent set to true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.selection_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectionControlsBinding bind(@NonNull View rootView) {
    // Tracks the lookup in progress so the exception after the block names the first missing
    // button.
    int id;
    missingId: {
      id = R.id.selectAll;
      AppCompatButton selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      // The root is the container, so it is cast rather than looked up.
      LinearLayout selectContainer = (LinearLayout) rootView;

      id = R.id.selectNone;
      AppCompatButton selectNone = ViewBindings.findChildViewById(rootView, id);
      if (selectNone == null) {
        break missingId;
      }

      // The root is cast to LinearLayout twice, once as rootView and once as selectContainer, so
      // both fields hold the same view.
      return new SelectionControlsBinding((LinearLayout) rootView, selectAll, selectContainer,
          selectNone);
    }
    // Reached only through a break, after a button lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
