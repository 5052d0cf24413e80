/*
 * Gives typed access to the views of the passcode_setup layout so callers skip their own lookups.
 * Either inflate overload creates the layout and hands its root to bind. bind finds each required
 * child by ID, wraps the toolbar child in its own ToolbarBinding and passes everything to the
 * private constructor. bind can also be called directly on a root that was inflated elsewhere. If
 * any required view is absent, bind throws rather than return a half-filled object, so every
 * public field of a returned instance is set.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class PasscodeSetupBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot, which returns a RelativeLayout because bind casts the
   * root to that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText hint;

  @NonNull
  public final TextView hintMessage;

  /**
   * pass1 to pass4 are four separate EditText views, each found by its own ID in bind; none is
   * derived from another.
   */
  @NonNull
  public final EditText pass1;

  @NonNull
  public final EditText pass2;

  @NonNull
  public final EditText pass3;

  @NonNull
  public final EditText pass4;

  @NonNull
  public final RelativeLayout setCodeContainer;

  @NonNull
  public final LinearLayout setCodeInputContainer;

  @NonNull
  public final TextView setCodeMessage;

  @NonNull
  public final RelativeLayout setHintContainer;

  /**
   * A nested binding rather than a raw View: bind finds the toolbar child, passes it to
   * ToolbarBinding.bind and keeps the result here.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private PasscodeSetupBinding(@NonNull RelativeLayout rootView, @NonNull EditText hint,
      @NonNull TextView hintMessage, @NonNull EditText pass1, @NonNull EditText pass2,
      @NonNull EditText pass3, @NonNull EditText pass4, @NonNull RelativeLayout setCodeContainer,
      @NonNull LinearLayout setCodeInputContainer, @NonNull TextView setCodeMessage,
      @NonNull RelativeLayout setHintContainer, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.hint = hint;
    this.hintMessage = hintMessage;
    this.pass1 = pass1;
    this.pass2 = pass2;
    this.pass3 = pass3;
    this.pass4 = pass4;
    this.setCodeContainer = setCodeContainer;
    this.setCodeInputContainer = setCodeInputContainer;
    this.setCodeMessage = setCodeMessage;
    this.setHintContainer = setHintContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasscodeSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasscodeSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater uses the parent only to build layout parameters; attaching
    // happens just below, and when attachToParent is true the parent must be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.passcode_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasscodeSetupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the ID in id before its lookup, so when a lookup returns null and breaks
    // out of this block, id still names the missing view; lookups run in this order and the first
    // missing one stops the rest.
    missingId: {
      id = R.id.hint;
      EditText hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.hintMessage;
      TextView hintMessage = ViewBindings.findChildViewById(rootView, id);
      if (hintMessage == null) {
        break missingId;
      }

      id = R.id.pass1;
      EditText pass1 = ViewBindings.findChildViewById(rootView, id);
      if (pass1 == null) {
        break missingId;
      }

      id = R.id.pass2;
      EditText pass2 = ViewBindings.findChildViewById(rootView, id);
      if (pass2 == null) {
        break missingId;
      }

      id = R.id.pass3;
      EditText pass3 = ViewBindings.findChildViewById(rootView, id);
      if (pass3 == null) {
        break missingId;
      }

      id = R.id.pass4;
      EditText pass4 = ViewBindings.findChildViewById(rootView, id);
      if (pass4 == null) {
        break missingId;
      }

      id = R.id.setCodeContainer;
      RelativeLayout setCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (setCodeContainer == null) {
        break missingId;
      }

      id = R.id.setCodeInputContainer;
      LinearLayout setCodeInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (setCodeInputContainer == null) {
        break missingId;
      }

      id = R.id.setCodeMessage;
      TextView setCodeMessage = ViewBindings.findChildViewById(rootView, id);
      if (setCodeMessage == null) {
        break missingId;
      }

      id = R.id.setHintContainer;
      RelativeLayout setHintContainer = ViewBindings.findChildViewById(rootView, id);
      if (setHintContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Reached only once the toolbar view was found, so the nested binding is always built from a
      // non-null view.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new PasscodeSetupBinding((RelativeLayout) rootView, hint, hintMessage, pass1, pass2,
          pass3, pass4, setCodeContainer, setCodeInputContainer, setCodeMessage, setHintContainer,
          binding_toolbar);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable name such
    // as package:id/pass3, which the message then reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
