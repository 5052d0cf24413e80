/*
 * Turns the welcome tour layout into an object holding a ViewPager2 pager, previous and next image
 * buttons, a caption TextView, a WormDotsIndicator, a bottom bar and the toolbar, under a
 * RelativeLayout root. inflate builds the tree from R.layout.welcome_tour and passes it to bind,
 * which finds each view by id and throws an exception naming the first one absent. The fields are
 * final and set once by the private constructor, so callers read them directly after inflating.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.zalratra.cancernet.R;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

public final class WelcomeTourBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bottomBar;

  @NonNull
  public final TextView caption;

  @NonNull
  public final WormDotsIndicator indicator;

  @NonNull
  public final ImageButton next;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ImageButton previous;

  @NonNull
  public final ToolbarBinding toolbar;

  private WelcomeTourBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout bottomBar,
      @NonNull TextView caption, @NonNull WormDotsIndicator indicator, @NonNull ImageButton next,
      @NonNull ViewPager2 pager, @NonNull ImageButton previous, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.caption = caption;
    this.indicator = indicator;
    this.next = next;
    this.pager = pager;
    this.previous = previous;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeTourBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is left detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeTourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so the returned root is always the inflated layout
    // itself; attachToParent true then relies on a non-null parent for addView.
    View root = inflater.inflate(R.layout.welcome_tour, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeTourBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and each first records its id, so the exception names the
    // earliest missing view, e.g. pager before previous.
    missingId: {
      id = R.id.bottomBar;
      RelativeLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.indicator;
      // The indicator is typed as the library's WormDotsIndicator, so the view with this id must
      // be of that class or the assignment throws ClassCastException.
      WormDotsIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.next;
      ImageButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.previous;
      ImageButton previous = ViewBindings.findChildViewById(rootView, id);
      if (previous == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Requires the root passed to bind to be a RelativeLayout, or the cast throws.
      return new WelcomeTourBinding((RelativeLayout) rootView, bottomBar, caption, indicator, next,
          pager, previous, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
