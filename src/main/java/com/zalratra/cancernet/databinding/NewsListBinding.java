/*
 * Binds the news_list layout: a ListView, a ProgressBar and a Material TabLayout under a
 * LinearLayout root. bind looks them up in the order list, progress, tabs. It builds the binding
 * only when all three are found, so a caller holding the object can use every field without null
 * checks.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;
import com.google.android.material.tabs.TabLayout;

public final class NewsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TabLayout tabs;

  private NewsListBinding(@NonNull LinearLayout rootView, @NonNull ListView listView,
      @NonNull ProgressBar progress, @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.listView = listView;
    this.progress = progress;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the view, so parent serves only for layout
    // parameters. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.news_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      // The order decides what gets reported. If both progress and tabs are absent, the search
      // stops at progress and the exception names progress, and tabs is never checked.
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // A root of any other type than LinearLayout throws a ClassCastException here, after all
      // three lookups.
      return new NewsListBinding((LinearLayout) rootView, listView, progress, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
