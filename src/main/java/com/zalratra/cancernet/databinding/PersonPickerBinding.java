/*
 * Gives typed access to the views of the person_picker layout: two buttons, a header, a list and a
 * toolbar. The inflate overloads create the layout and call bind, which can also be used on a root
 * inflated elsewhere. bind finds each child by ID in order, wraps the toolbar child in a
 * ToolbarBinding and builds the instance. Otherwise it throws with the name of the first ID it
 * could not find.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class PersonPickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * addProvider and clear are both AppCompatButton views, each found by its own ID.
   */
  @NonNull
  public final AppCompatButton addProvider;

  @NonNull
  public final AppCompatButton clear;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ToolbarBinding toolbar;

  private PersonPickerBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatButton addProvider,
      @NonNull AppCompatButton clear, @NonNull LinearLayout header, @NonNull ListView listView,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.addProvider = addProvider;
    this.clear = clear;
    this.header = header;
    this.listView = listView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so the parent only provides layout parameters; when attachToParent
    // is true the view is added below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.person_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each ID is stored in id before its lookup, so after a break id identifies the missing view;
    // later lookups are skipped.
    missingId: {
      id = R.id.addProvider;
      AppCompatButton addProvider = ViewBindings.findChildViewById(rootView, id);
      if (addProvider == null) {
        break missingId;
      }

      id = R.id.clear;
      AppCompatButton clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the toolbar view was found, so ToolbarBinding.bind always receives a
      // non-null view.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new PersonPickerBinding((RelativeLayout) rootView, addProvider, clear, header, listView,
          binding_toolbar);
    }
    // Only a break reaches here; getResourceName gives the readable name of the missing ID for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
