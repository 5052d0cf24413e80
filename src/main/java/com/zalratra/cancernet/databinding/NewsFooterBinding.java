/*
 * Wraps the news_footer layout, whose LinearLayout root must contain an AppCompatButton with ID
 * onTheWeb. inflate and bind return a binding that holds that button. bind throws a
 * NullPointerException naming the ID when the button is absent.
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

public final class NewsFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton onTheWeb;

  private NewsFooterBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton onTheWeb) {
    this.rootView = rootView;
    this.onTheWeb = onTheWeb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. Attaching happens below, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.news_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsFooterBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.onTheWeb;
      AppCompatButton onTheWeb = ViewBindings.findChildViewById(rootView, id);
      if (onTheWeb == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, this cast throws a ClassCastException, even though the
      // button was already found.
      return new NewsFooterBinding((LinearLayout) rootView, onTheWeb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
