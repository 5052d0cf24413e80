/*
 * Gives typed access to the views of the question_edit layout. These are the question and answer
 * fields, the medication, symptom and person texts, the controls for recording and playback, and a
 * toolbar. The inflate overloads create the layout and call bind, which can also be used on a root
 * inflated elsewhere. bind finds the 16 children by ID in a fixed order and wraps the toolbar in a
 * ToolbarBinding. It then passes them all to the private constructor, or throws naming the first
 * ID that was not found.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class QuestionEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An AppCompatButton, separate from the record and play controls below.
   */
  @NonNull
  public final AppCompatButton deleteRecording;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final FrameLayout mediaControls;

  /**
   * A TextView, not an editable field; the label sits in medicationLabel, a separate view.
   */
  @NonNull
  public final TextView medication;

  @NonNull
  public final TextView medicationLabel;

  @NonNull
  public final TextView person;

  /**
   * An AppCompatImageButton, found by its own ID apart from playButtonContainer, so the two can be
   * changed on their own.
   */
  @NonNull
  public final AppCompatImageButton playButton;

  @NonNull
  public final LinearLayout playButtonContainer;

  /**
   * question and textAnswer are the only EditText fields in this binding; the rest are display
   * views, buttons and containers.
   */
  @NonNull
  public final EditText question;

  /**
   * A LinearLayout rather than a Button; its icon and label are the separate views
   * recordButtonIcon and recordButtonLabel.
   */
  @NonNull
  public final LinearLayout recordButton;

  @NonNull
  public final ImageView recordButtonIcon;

  @NonNull
  public final TextView recordButtonLabel;

  /**
   * Another TextView with its label kept apart in symptomLabel, like medication.
   */
  @NonNull
  public final TextView symptom;

  @NonNull
  public final TextView symptomLabel;

  @NonNull
  public final EditText textAnswer;

  /**
   * Holds the nested binding built from the toolbar child, not the View itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private, so instances come only from bind, after every argument has been found non-null.
   */
  private QuestionEditBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton deleteRecording, @NonNull ImageView headerImage,
      @NonNull FrameLayout mediaControls, @NonNull TextView medication,
      @NonNull TextView medicationLabel, @NonNull TextView person,
      @NonNull AppCompatImageButton playButton, @NonNull LinearLayout playButtonContainer,
      @NonNull EditText question, @NonNull LinearLayout recordButton,
      @NonNull ImageView recordButtonIcon, @NonNull TextView recordButtonLabel,
      @NonNull TextView symptom, @NonNull TextView symptomLabel, @NonNull EditText textAnswer,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.deleteRecording = deleteRecording;
    this.headerImage = headerImage;
    this.mediaControls = mediaControls;
    this.medication = medication;
    this.medicationLabel = medicationLabel;
    this.person = person;
    this.playButton = playButton;
    this.playButtonContainer = playButtonContainer;
    this.question = question;
    this.recordButton = recordButton;
    this.recordButtonIcon = recordButtonIcon;
    this.recordButtonLabel = recordButtonLabel;
    this.symptom = symptom;
    this.symptomLabel = symptomLabel;
    this.textAnswer = textAnswer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root as a LinearLayout, the type bind casts it to.
    return rootView;
  }

  @NonNull
  public static QuestionEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestionEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the parent is used only for layout parameters; when attachToParent is true
    // the view is added below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.question_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding follows any attachment, so the returned object points at the views now in the
    // parent.
    return bind(root);
  }

  @NonNull
  public static QuestionEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its ID in id, so a null result can break out and still leave the
    // missing ID for the message; the lookups run in field order, and the first missing view skips
    // all later ones.
    missingId: {
      id = R.id.deleteRecording;
      AppCompatButton deleteRecording = ViewBindings.findChildViewById(rootView, id);
      if (deleteRecording == null) {
        break missingId;
      }

      id = R.id.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.mediaControls;
      FrameLayout mediaControls = ViewBindings.findChildViewById(rootView, id);
      if (mediaControls == null) {
        break missingId;
      }

      id = R.id.medication;
      TextView medication = ViewBindings.findChildViewById(rootView, id);
      if (medication == null) {
        break missingId;
      }

      id = R.id.medicationLabel;
      TextView medicationLabel = ViewBindings.findChildViewById(rootView, id);
      if (medicationLabel == null) {
        break missingId;
      }

      id = R.id.person;
      TextView person = ViewBindings.findChildViewById(rootView, id);
      if (person == null) {
        break missingId;
      }

      id = R.id.playButton;
      AppCompatImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.playButtonContainer;
      LinearLayout playButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (playButtonContainer == null) {
        break missingId;
      }

      // The first of the two EditText lookups; textAnswer follows after the symptom views.
      id = R.id.question;
      EditText question = ViewBindings.findChildViewById(rootView, id);
      if (question == null) {
        break missingId;
      }

      id = R.id.recordButton;
      LinearLayout recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.recordButtonIcon;
      ImageView recordButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (recordButtonIcon == null) {
        break missingId;
      }

      id = R.id.recordButtonLabel;
      TextView recordButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (recordButtonLabel == null) {
        break missingId;
      }

      id = R.id.symptom;
      TextView symptom = ViewBindings.findChildViewById(rootView, id);
      if (symptom == null) {
        break missingId;
      }

      id = R.id.symptomLabel;
      TextView symptomLabel = ViewBindings.findChildViewById(rootView, id);
      if (symptomLabel == null) {
        break missingId;
      }

      id = R.id.textAnswer;
      EditText textAnswer = ViewBindings.findChildViewById(rootView, id);
      if (textAnswer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Only reached once all 15 earlier views and the toolbar were found, so the nested binding
      // is built last.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast throws ClassCastException if rootView is not a LinearLayout, which holds for a
      // root inflated from question_edit.
      return new QuestionEditBinding((LinearLayout) rootView, deleteRecording, headerImage,
          mediaControls, medication, medicationLabel, person, playButton, playButtonContainer,
          question, recordButton, recordButtonIcon, recordButtonLabel, symptom, symptomLabel,
          textAnswer, binding_toolbar);
    }
    // Reached only through a break; getResourceName turns the numeric id into a name such as
    // package:id/textAnswer for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
