/*
 * Gives typed access to the search results layout: empty text, a result list, a frame used as a
 * spinner and an included toolbar. bind finds each by id in that order, wraps the toolbar in its
 * own ToolbarBinding and throws naming the first id missing. inflate builds the view tree and then
 * calls bind.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class SearchResultsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ListView listView;

  @NonNull
  public final FrameLayout spinner;

  @NonNull
  public final ToolbarBinding toolbar;

  private SearchResultsBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
      @NonNull ListView listView, @NonNull FrameLayout spinner, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.empty = empty;
    this.listView = listView;
    this.spinner = spinner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added manually, so attachToParent set to true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.search_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultsBinding bind(@NonNull View rootView) {
    // Set before each lookup so the exception names the view that was not found.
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

      id = R.id.spinner;
      // The spinner id refers to a FrameLayout in this layout, so the field has that type.
      FrameLayout spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested binding checks the toolbar's own children and may throw for them.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root is cast to LinearLayout, which the layout's root element must be.
      return new SearchResultsBinding((LinearLayout) rootView, empty, listView, spinner,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
