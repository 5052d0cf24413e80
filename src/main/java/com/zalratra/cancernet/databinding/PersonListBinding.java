/*
 * Gives typed access to the views of the person_list layout. The inflate overloads create the
 * layout and call bind, which can also be used on a root inflated elsewhere. bind finds each child
 * by ID in order. Two of the children are wrapped in nested bindings: the select container in a
 * SelectionControlsBinding and the toolbar in a ToolbarBinding. A missing view ends binding with
 * an exception that names its ID.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class PersonListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton delete;

  @NonNull
  public final ListView listView;

  /**
   * Holds the nested binding for the selectContainer child, not the View itself.
   */
  @NonNull
  public final SelectionControlsBinding selectContainer;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final FrameLayout spinnerContainer;

  /**
   * Holds the nested binding built from the toolbar child.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private PersonListBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatButton delete,
      @NonNull ListView listView, @NonNull SelectionControlsBinding selectContainer,
      @NonNull Spinner spinner, @NonNull FrameLayout spinnerContainer,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.delete = delete;
    this.listView = listView;
    this.selectContainer = selectContainer;
    this.spinner = spinner;
    this.spinnerContainer = spinnerContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the parent only shapes the layout parameters; attaching is done after, and
    // addView needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.person_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every lookup so that after a break it still holds the missing view's ID;
    // lookups stop at the first null.
    missingId: {
      id = R.id.delete;
      AppCompatButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.selectContainer;
      View selectContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectContainer == null) {
        break missingId;
      }
      // The nested binding is built right after its view is found and before spinner is looked up,
      // so it runs even if a later view turns out to be missing.
      SelectionControlsBinding binding_selectContainer = SelectionControlsBinding.bind(selectContainer);

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.spinnerContainer;
      FrameLayout spinnerContainer = ViewBindings.findChildViewById(rootView, id);
      if (spinnerContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // rootView is cast to RelativeLayout, which throws ClassCastException for any other root
      // type.
      return new PersonListBinding((RelativeLayout) rootView, delete, listView,
          binding_selectContainer, spinner, spinnerContainer, binding_toolbar);
    }
    // Reached only through a break; the numeric id becomes a readable resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
