/*
 * Gives typed access to the views of the person_edit layout. An inflate overload creates the
 * layout and calls bind, or bind is called on a root inflated elsewhere. bind finds each required
 * child by ID in a fixed order and builds a ToolbarBinding from the toolbar child. It then passes
 * all views to the private constructor, or throws naming the first ID it could not find. An
 * instance therefore never holds a null field.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

/**
 * Holds its views in final fields set once by the constructor; only bind creates instances, since
 * the constructor is private.
 */
public final class PersonEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText address;

  /**
   * An AppCompatButton, unlike the neighbouring input fields, which are EditText views.
   */
  @NonNull
  public final AppCompatButton contacts;

  @NonNull
  public final EditText email;

  @NonNull
  public final EditText firstname;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final EditText lastname;

  @NonNull
  public final EditText notes;

  @NonNull
  public final EditText phone;

  @NonNull
  public final EditText role;

  @NonNull
  public final EditText title;

  /**
   * Holds the result of ToolbarBinding.bind on the toolbar child, not the View itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private PersonEditBinding(@NonNull LinearLayout rootView, @NonNull EditText address,
      @NonNull AppCompatButton contacts, @NonNull EditText email, @NonNull EditText firstname,
      @NonNull ImageView headerImage, @NonNull EditText lastname, @NonNull EditText notes,
      @NonNull EditText phone, @NonNull EditText role, @NonNull EditText title,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.address = address;
    this.contacts = contacts;
    this.email = email;
    this.firstname = firstname;
    this.headerImage = headerImage;
    this.lastname = lastname;
    this.notes = notes;
    this.phone = phone;
    this.role = role;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The root is a LinearLayout because bind casts the view it is given to that type.
    return rootView;
  }

  @NonNull
  public static PersonEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching; the parent only supplies layout
    // parameters here, and the attach below calls addView on it, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.person_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment, so the returned object refers to the same views now in
    // the parent.
    return bind(root);
  }

  @NonNull
  public static PersonEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Assigning id before each lookup lets the code after this block report exactly which view was
    // missing; a null result breaks out at once and skips all later lookups.
    missingId: {
      id = R.id.address;
      EditText address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.contacts;
      AppCompatButton contacts = ViewBindings.findChildViewById(rootView, id);
      if (contacts == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.firstname;
      EditText firstname = ViewBindings.findChildViewById(rootView, id);
      if (firstname == null) {
        break missingId;
      }

      id = R.id.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.lastname;
      EditText lastname = ViewBindings.findChildViewById(rootView, id);
      if (lastname == null) {
        break missingId;
      }

      id = R.id.notes;
      EditText notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.phone;
      EditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.role;
      EditText role = ViewBindings.findChildViewById(rootView, id);
      if (role == null) {
        break missingId;
      }

      id = R.id.title;
      EditText title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast throws ClassCastException if rootView is not a LinearLayout, which holds for a
      // root inflated from person_edit.
      return new PersonEditBinding((LinearLayout) rootView, address, contacts, email, firstname,
          headerImage, lastname, notes, phone, role, title, binding_toolbar);
    }
    // Only a break reaches here; getResourceName turns the numeric id into a name such as
    // package:id/email for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
