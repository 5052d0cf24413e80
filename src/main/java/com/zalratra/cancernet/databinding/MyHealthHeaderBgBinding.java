/*
 * Gives typed access to the two image sections of the my_health_header_bg layout. inflate builds
 * the view tree and hands it to bind, which fetches section1 and then section2. The binding is
 * created only when both are present; otherwise bind throws a NullPointerException naming the
 * missing ID.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class MyHealthHeaderBgBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView section1;

  @NonNull
  public final ImageView section2;

  private MyHealthHeaderBgBinding(@NonNull RelativeLayout rootView, @NonNull ImageView section1,
      @NonNull ImageView section2) {
    this.rootView = rootView;
    this.section1 = section1;
    this.section2 = section2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyHealthHeaderBgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyHealthHeaderBgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next line instead of the inflater, so parent is used only for
    // layout parameters. If attachToParent is true and parent is null, the call fails at addView.
    View root = inflater.inflate(R.layout.my_health_header_bg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyHealthHeaderBgBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.section1;
      ImageView section1 = ViewBindings.findChildViewById(rootView, id);
      if (section1 == null) {
        break missingId;
      }

      id = R.id.section2;
      ImageView section2 = ViewBindings.findChildViewById(rootView, id);
      if (section2 == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a missing section is reported before
      // a wrong root type.
      return new MyHealthHeaderBgBinding((RelativeLayout) rootView, section1, section2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
