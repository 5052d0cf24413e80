/*
 * Binds the contact_us layout to typed view references. inflate builds the view tree from the
 * layout resource and hands its root to bind. bind looks up fourteen ids in a fixed order and
 * returns one object holding every view found. The object covers three card groups (addressBook,
 * email and phone, the last with an extra description text) plus a toolbar, which gets its own
 * nested binding. Callers place the tree through getRoot and reach the views through the public
 * final fields, which stay tied to that one inflated tree.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class ContactUsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView addressBookCard;

  @NonNull
  public final ImageView addressBookIcon;

  @NonNull
  public final TextView addressBookLink;

  @NonNull
  public final TextView addressBookTitle;

  @NonNull
  public final CardView emailCard;

  @NonNull
  public final ImageView emailIcon;

  @NonNull
  public final TextView emailLink;

  @NonNull
  public final TextView emailTitle;

  @NonNull
  public final CardView phoneCard;

  @NonNull
  public final TextView phoneDescription;

  @NonNull
  public final ImageView phoneIcon;

  @NonNull
  public final TextView phoneLink;

  @NonNull
  public final TextView phoneTitle;

  /**
   * Held as a nested binding, not a View: bind finds the included toolbar by id and passes it to
   * ToolbarBinding.bind, so the toolbar's own children are reached through this object.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private ContactUsBinding(@NonNull LinearLayout rootView, @NonNull CardView addressBookCard,
      @NonNull ImageView addressBookIcon, @NonNull TextView addressBookLink,
      @NonNull TextView addressBookTitle, @NonNull CardView emailCard,
      @NonNull ImageView emailIcon, @NonNull TextView emailLink, @NonNull TextView emailTitle,
      @NonNull CardView phoneCard, @NonNull TextView phoneDescription, @NonNull ImageView phoneIcon,
      @NonNull TextView phoneLink, @NonNull TextView phoneTitle, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.addressBookCard = addressBookCard;
    this.addressBookIcon = addressBookIcon;
    this.addressBookLink = addressBookLink;
    this.addressBookTitle = addressBookTitle;
    this.emailCard = emailCard;
    this.emailIcon = emailIcon;
    this.emailLink = emailLink;
    this.emailTitle = emailTitle;
    this.phoneCard = phoneCard;
    this.phoneDescription = phoneDescription;
    this.phoneIcon = phoneIcon;
    this.phoneLink = phoneLink;
    this.phoneTitle = phoneTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactUsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent LayoutInflater has nothing to resolve the root's layout_ attributes
    // against, so those are dropped; use the three-argument form when the future parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself rather than the parent, while the
    // parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.contact_us, parent, false);
    // Attaching is done by hand after inflation; attachToParent true with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactUsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break leaves this block and skips the return, and id still holds the lookup that failed.
    // For example, with addressBookCard present but addressBookIcon absent, the message names
    // addressBookIcon and no later view is checked.
    missingId: {
      id = R.id.addressBookCard;
      CardView addressBookCard = ViewBindings.findChildViewById(rootView, id);
      if (addressBookCard == null) {
        break missingId;
      }

      id = R.id.addressBookIcon;
      ImageView addressBookIcon = ViewBindings.findChildViewById(rootView, id);
      if (addressBookIcon == null) {
        break missingId;
      }

      id = R.id.addressBookLink;
      TextView addressBookLink = ViewBindings.findChildViewById(rootView, id);
      if (addressBookLink == null) {
        break missingId;
      }

      id = R.id.addressBookTitle;
      TextView addressBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (addressBookTitle == null) {
        break missingId;
      }

      id = R.id.emailCard;
      CardView emailCard = ViewBindings.findChildViewById(rootView, id);
      if (emailCard == null) {
        break missingId;
      }

      id = R.id.emailIcon;
      ImageView emailIcon = ViewBindings.findChildViewById(rootView, id);
      if (emailIcon == null) {
        break missingId;
      }

      id = R.id.emailLink;
      TextView emailLink = ViewBindings.findChildViewById(rootView, id);
      if (emailLink == null) {
        break missingId;
      }

      id = R.id.emailTitle;
      TextView emailTitle = ViewBindings.findChildViewById(rootView, id);
      if (emailTitle == null) {
        break missingId;
      }

      id = R.id.phoneCard;
      CardView phoneCard = ViewBindings.findChildViewById(rootView, id);
      if (phoneCard == null) {
        break missingId;
      }

      id = R.id.phoneDescription;
      TextView phoneDescription = ViewBindings.findChildViewById(rootView, id);
      if (phoneDescription == null) {
        break missingId;
      }

      id = R.id.phoneIcon;
      ImageView phoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (phoneIcon == null) {
        break missingId;
      }

      id = R.id.phoneLink;
      TextView phoneLink = ViewBindings.findChildViewById(rootView, id);
      if (phoneLink == null) {
        break missingId;
      }

      id = R.id.phoneTitle;
      TextView phoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (phoneTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because only its id matters here; any failure while binding its
      // children surfaces from the ToolbarBinding.bind call below.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast expects a LinearLayout root; any other root type throws ClassCastException here,
      // after all lookups have passed.
      return new ContactUsBinding((LinearLayout) rootView, addressBookCard, addressBookIcon,
          addressBookLink, addressBookTitle, emailCard, emailIcon, emailLink, emailTitle, phoneCard,
          phoneDescription, phoneIcon, phoneLink, phoneTitle, binding_toolbar);
    }
    // Reached only through a break, so id is set; getResourceName turns the numeric id into its
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
