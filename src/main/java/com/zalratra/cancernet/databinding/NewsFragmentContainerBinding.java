/*
 * Binds the news_fragment_container layout, whose only bound child is the view with ID toolbar.
 * bind finds that view and passes it to ToolbarBinding.bind. As a result, this binding exposes a
 * nested binding rather than a raw view, and callers reach the toolbar's parts through it.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class NewsFragmentContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ToolbarBinding toolbar;

  private NewsFragmentContainerBinding(@NonNull LinearLayout rootView,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsFragmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsFragmentContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. A true attachToParent with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.news_fragment_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsFragmentContainerBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.toolbar;
      // This is typed as a plain View because its own children are resolved by ToolbarBinding.bind
      // in the next step.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // There is no catch here, so an exception thrown inside ToolbarBinding.bind passes straight
      // out of this method instead of producing the message below.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new NewsFragmentContainerBinding((LinearLayout) rootView, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
