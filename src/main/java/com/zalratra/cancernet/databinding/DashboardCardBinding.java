/*
 * Binds the dashboard_card layout, whose root is a CardView, to typed fields for ten child views:
 * add, bottomLink, empty, item1 to item3, photo, title, titleBar and viewAll. inflate builds the
 * view tree from the layout and passes its root to bind. bind checks the ids in that order and
 * constructs the object only when every one is found. Because the constructor is private and the
 * fields are final, a caller never holds a partly bound card.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class DashboardCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView add;

  @NonNull
  public final TextView bottomLink;

  @NonNull
  public final TextView empty;

  @NonNull
  public final TextView item1;

  @NonNull
  public final TextView item2;

  @NonNull
  public final TextView item3;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleBar;

  @NonNull
  public final TextView viewAll;

  /**
   * Only bind calls this, after each lookup has succeeded, so none of these arguments is null.
   */
  private DashboardCardBinding(@NonNull CardView rootView, @NonNull ImageView add,
      @NonNull TextView bottomLink, @NonNull TextView empty, @NonNull TextView item1,
      @NonNull TextView item2, @NonNull TextView item3, @NonNull ImageView photo,
      @NonNull TextView title, @NonNull RelativeLayout titleBar, @NonNull TextView viewAll) {
    this.rootView = rootView;
    this.add = add;
    this.bottomLink = bottomLink;
    this.empty = empty;
    this.item1 = item1;
    this.item2 = item2;
    this.item3 = item3;
    this.photo = photo;
    this.title = title;
    this.titleBar = titleBar;
    this.viewAll = viewAll;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the CardView's own layout_ attributes are not applied until it is
    // added somewhere with suitable params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the CardView itself; attaching happens below only when asked,
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.dashboard_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardCardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in field order and the first null breaks out. For example, if item2 is absent,
    // id holds R.id.item2, the message names it, and photo, title and later views are never
    // checked.
    missingId: {
      id = R.id.add;
      ImageView add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.bottomLink;
      TextView bottomLink = ViewBindings.findChildViewById(rootView, id);
      if (bottomLink == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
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

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleBar;
      // The declared type matters: findChildViewById returns whatever view has the id, and a view
      // that is not a RelativeLayout fails here with ClassCastException rather than a missing-view
      // message.
      RelativeLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.viewAll;
      TextView viewAll = ViewBindings.findChildViewById(rootView, id);
      if (viewAll == null) {
        break missingId;
      }

      // The root is cast to CardView, so this binding only works on a tree whose top view is a
      // CardView.
      return new DashboardCardBinding((CardView) rootView, add, bottomLink, empty, item1, item2,
          item3, photo, title, titleBar, viewAll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException with the resource name, not as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
