/*
 * Binds the passcode_enter layout: a container, a message TextView, four EditText fields and an
 * ImageView under a RelativeLayout root. bind checks the IDs in field order and constructs the
 * binding only when all seven exist, so every field is non-null afterwards. Unlike the bindings
 * that wrap the toolbar ID in a ToolbarBinding, this one maps that ID straight to an ImageView.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class PasscodeEnterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout codeInputContainer;

  @NonNull
  public final TextView message;

  /**
   * pass1 to pass4 are four separate fields, not an array, so code that handles all of them must
   * name each one.
   */
  @NonNull
  public final EditText pass1;

  @NonNull
  public final EditText pass2;

  @NonNull
  public final EditText pass3;

  @NonNull
  public final EditText pass4;

  /**
   * This is typed as an ImageView, so a toolbar element of another class in this layout fails the
   * cast in bind.
   */
  @NonNull
  public final ImageView toolbar;

  private PasscodeEnterBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout codeInputContainer, @NonNull TextView message, @NonNull EditText pass1,
      @NonNull EditText pass2, @NonNull EditText pass3, @NonNull EditText pass4,
      @NonNull ImageView toolbar) {
    this.rootView = rootView;
    this.codeInputContainer = codeInputContainer;
    this.message = message;
    this.pass1 = pass1;
    this.pass2 = pass2;
    this.pass3 = pass3;
    this.pass4 = pass4;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasscodeEnterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasscodeEnterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view, so parent only shapes the layout parameters. addView
    // below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.passcode_enter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasscodeEnterBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.codeInputContainer;
      LinearLayout codeInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (codeInputContainer == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // For example, if pass3 is missing, pass1 and pass2 succeed and the exception names pass3;
      // pass4 and toolbar are never searched.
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

      id = R.id.toolbar;
      ImageView toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast comes only after all seven lookups, so a missing child is reported before a
      // root of the wrong type.
      return new PasscodeEnterBinding((RelativeLayout) rootView, codeInputContainer, message, pass1,
          pass2, pass3, pass4, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
