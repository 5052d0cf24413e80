/*
 * Wraps the filter_spinner_item layout, whose root is a single TextView, so bind makes no child
 * lookups and only checks and casts the root.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalratra.cancernet.R;

public final class FilterSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private FilterSpinnerItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root is the TextView itself and becomes the whole binding.
    View root = inflater.inflate(R.layout.filter_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterSpinnerItemBinding bind(@NonNull View rootView) {
    // The explicit check turns a null root into a NullPointerException labelled rootView; a root
    // that is not a TextView instead throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FilterSpinnerItemBinding((TextView) rootView);
  }
}
