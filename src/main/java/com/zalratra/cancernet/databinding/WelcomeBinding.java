/*
 * Turns the welcome layout into an object holding its three buttons and its toolbar. inflate
 * builds the view tree and hands it to bind, which finds each view by id below the root, wraps the
 * toolbar view in a ToolbarBinding, and throws an exception naming the first view it cannot find.
 * Callers then read the public fields and call getRoot to place the tree on screen.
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

public final class WelcomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton findadoctor;

  @NonNull
  public final AppCompatButton rate;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AppCompatButton website;

  private WelcomeBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton findadoctor,
      @NonNull AppCompatButton rate, @NonNull ToolbarBinding toolbar,
      @NonNull AppCompatButton website) {
    this.rootView = rootView;
    this.findadoctor = findadoctor;
    this.rate = rate;
    this.toolbar = toolbar;
    this.website = website;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Parent is passed only so the inflater can derive layout params from it; attaching is done by
    // hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id on the first missing view;
    // with both rate and website absent, only rate is reported.
    missingId: {
      id = R.id.findadoctor;
      AppCompatButton findadoctor = ViewBindings.findChildViewById(rootView, id);
      if (findadoctor == null) {
        break missingId;
      }

      id = R.id.rate;
      AppCompatButton rate = ViewBindings.findChildViewById(rootView, id);
      if (rate == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.website;
      AppCompatButton website = ViewBindings.findChildViewById(rootView, id);
      if (website == null) {
        break missingId;
      }

      // Needs the passed root to be a LinearLayout, or this cast throws ClassCastException instead
      // of the missing-view error.
      return new WelcomeBinding((LinearLayout) rootView, findadoctor, rate, binding_toolbar,
          website);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
