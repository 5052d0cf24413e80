/*
 * Gives typed access to the views of the privacy_policy layout: an opt-in switch, two text views
 * and a toolbar. The inflate overloads create the layout and hand its root to bind. bind finds
 * each child by ID, wraps the toolbar in a ToolbarBinding and fills the private constructor. If a
 * required view is missing, bind throws instead of returning.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class PrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A SwitchCompat, so callers read and set its checked state directly.
   */
  @NonNull
  public final SwitchCompat analyticsOptIn;

  @NonNull
  public final TextView analyticsTitle;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final ToolbarBinding toolbar;

  private PrivacyPolicyBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat analyticsOptIn, @NonNull TextView analyticsTitle,
      @NonNull TextView privacyPolicy, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.analyticsOptIn = analyticsOptIn;
    this.analyticsTitle = analyticsTitle;
    this.privacyPolicy = privacyPolicy;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the parent only supplies layout parameters, and the
    // addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyPolicyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Setting id before each lookup keeps the ID of a missing view available after the break;
    // lookups stop at the first null.
    missingId: {
      id = R.id.analyticsOptIn;
      SwitchCompat analyticsOptIn = ViewBindings.findChildViewById(rootView, id);
      if (analyticsOptIn == null) {
        break missingId;
      }

      id = R.id.analyticsTitle;
      TextView analyticsTitle = ViewBindings.findChildViewById(rootView, id);
      if (analyticsTitle == null) {
        break missingId;
      }

      id = R.id.privacyPolicy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new PrivacyPolicyBinding((LinearLayout) rootView, analyticsOptIn, analyticsTitle,
          privacyPolicy, binding_toolbar);
    }
    // Reached only through a break; the message carries the resource name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
