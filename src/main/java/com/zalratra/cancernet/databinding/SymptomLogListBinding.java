/*
 * Holds typed references to the views of the symptom_log_list layout: a RelativeLayout root with
 * an empty-state text, a manage button, a RecyclerView, a spinner and a nested selection-controls
 * binding. Both inflate overloads build the view tree and pass it to bind. bind looks up each
 * child by ID and either returns a binding with every field set or throws, so a caller never gets
 * a binding with a null field.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class SymptomLogListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final AppCompatButton manage;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Wraps the included selection-controls view in its own binding, so that view's children are
   * reached through this field and not by direct lookup.
   */
  @NonNull
  public final SelectionControlsBinding selectContainer;

  @NonNull
  public final Spinner spinner;

  private SymptomLogListBinding(@NonNull RelativeLayout rootView, @NonNull TextView empty,
      @NonNull AppCompatButton manage, @NonNull RecyclerView recyclerView,
      @NonNull SelectionControlsBinding selectContainer, @NonNull Spinner spinner) {
    this.rootView = rootView;
    this.empty = empty;
    this.manage = manage;
    this.recyclerView = recyclerView;
    this.selectContainer = selectContainer;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SymptomLogListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SymptomLogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while still giving false lets the inflater build layout params that fit that
    // parent without attaching; the view is added only when attachToParent asks for it, and that
    // call needs a non-null parent.
    View root = inflater.inflate(R.layout.symptom_log_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SymptomLogListBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the ID that was
    // not found, so the code after the block names exactly that view; lookups run in a fixed
    // order, so only the first missing view is reported.
    missingId: {
      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.manage;
      AppCompatButton manage = ViewBindings.findChildViewById(rootView, id);
      if (manage == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.selectContainer;
      View selectContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectContainer == null) {
        break missingId;
      }
      // Binding the nested view throws in the same way if one of its own required children is
      // missing.
      SelectionControlsBinding binding_selectContainer = SelectionControlsBinding.bind(selectContainer);

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root type fails this cast with a
      // ClassCastException.
      return new SymptomLogListBinding((RelativeLayout) rootView, empty, manage, recyclerView,
          binding_selectContainer, spinner);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
