/*
 * Gives typed access to the views of the bookmarks layout. inflate builds the view tree and passes
 * its root to bind, which looks up the empty text, list and tab views by id and fails fast if any
 * is absent. Callers can also bind a root that was inflated elsewhere.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;
import com.google.android.material.tabs.TabLayout;

public final class BookmarksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TabLayout tabs;

  private BookmarksBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
      @NonNull ListView listView, @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.empty = empty;
    this.listView = listView;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookmarksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookmarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added manually afterwards, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.bookmarks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookmarksBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so after a break it names the first view that was missing.
    int id;
    missingId: {
      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root fails this cast.
      return new BookmarksBinding((LinearLayout) rootView, empty, listView, tabs);
    }
    // Each missing view leaves the labelled block early and ends here, reporting its resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
