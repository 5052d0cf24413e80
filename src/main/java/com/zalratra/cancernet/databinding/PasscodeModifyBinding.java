/*
 * Binds the passcode_modify layout: two AppCompatButton children and the view with ID toolbar
 * under a LinearLayout root. bind finds change, then remove, then the toolbar view, and wraps the
 * toolbar with ToolbarBinding.bind. It builds the binding only after every step succeeds, and
 * otherwise throws a NullPointerException naming the missing ID.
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

public final class PasscodeModifyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton change;

  @NonNull
  public final AppCompatButton remove;

  @NonNull
  public final ToolbarBinding toolbar;

  private PasscodeModifyBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton change,
      @NonNull AppCompatButton remove, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.change = change;
    this.remove = remove;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasscodeModifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasscodeModifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters because attaching is done below. A null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.passcode_modify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasscodeModifyBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.change;
      AppCompatButton change = ViewBindings.findChildViewById(rootView, id);
      if (change == null) {
        break missingId;
      }

      id = R.id.remove;
      AppCompatButton remove = ViewBindings.findChildViewById(rootView, id);
      if (remove == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // This is read as a plain View; ToolbarBinding.bind resolves its inner views next.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // This runs only once both buttons exist. An exception thrown inside ToolbarBinding.bind
      // escapes as is, without the missing-ID message.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // If the root is not a LinearLayout, this cast throws a ClassCastException after every
      // lookup succeeded.
      return new PasscodeModifyBinding((LinearLayout) rootView, change, remove, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
