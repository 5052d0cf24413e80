/*
 * Gives typed access to the views of the my_health_card layout. Both inflate overloads build the
 * view tree and pass it to bind, which checks that each required child exists before calling the
 * private constructor. The object holds only references into that tree, set once. The root also
 * fills the container field, so getRoot and container return the same RelativeLayout.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class MyHealthCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, because bind assigns the cast root here instead of
   * searching for a child.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView disclosure;

  @NonNull
  public final TextView empty;

  @NonNull
  public final TextView header;

  @NonNull
  public final TextView item1;

  @NonNull
  public final TextView item2;

  @NonNull
  public final TextView item3;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView viewAll;

  private MyHealthCardBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container,
      @NonNull ImageView disclosure, @NonNull TextView empty, @NonNull TextView header,
      @NonNull TextView item1, @NonNull TextView item2, @NonNull TextView item3,
      @NonNull ImageView photo, @NonNull LinearLayout textContainer, @NonNull TextView viewAll) {
    this.rootView = rootView;
    this.container = container;
    this.disclosure = disclosure;
    this.empty = empty;
    this.header = header;
    this.item1 = item1;
    this.item2 = item2;
    this.item3 = item3;
    this.photo = photo;
    this.textContainer = textContainer;
    this.viewAll = viewAll;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyHealthCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root has no container to resolve its XML layout parameters
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyHealthCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means parent only supplies layout parameters, and the next line does the
    // attaching. If attachToParent is true while parent is null, addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.my_health_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyHealthCardBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      // There is no lookup for container. If the root is not a RelativeLayout, this cast throws a
      // ClassCastException before any child is checked.
      RelativeLayout container = (RelativeLayout) rootView;

      // id is set before each lookup, so on a break it holds the ID that was not found. For
      // example, if photo and viewAll are both absent, the search stops at photo and the message
      // names photo.
      id = R.id.disclosure;
      ImageView disclosure = ViewBindings.findChildViewById(rootView, id);
      if (disclosure == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.item1;
      TextView item1 = ViewBindings.findChildViewById(rootView, id);
      if (item1 == null) {
        break missingId;
      }

      id = R.id.item2;
      TextView item2 = ViewBindings.findChildViewById(rootView, id);
      if (item2 == null) {
        break missingId;
      }

      id = R.id.item3;
      TextView item3 = ViewBindings.findChildViewById(rootView, id);
      if (item3 == null) {
        break missingId;
      }

      id = R.id.photo;
      ImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.textContainer;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.viewAll;
      TextView viewAll = ViewBindings.findChildViewById(rootView, id);
      if (viewAll == null) {
        break missingId;
      }

      return new MyHealthCardBinding((RelativeLayout) rootView, container, disclosure, empty,
          header, item1, item2, item3, photo, textContainer, viewAll);
    }
    // This is reached only through a break. getResourceName turns the numeric ID into its readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
