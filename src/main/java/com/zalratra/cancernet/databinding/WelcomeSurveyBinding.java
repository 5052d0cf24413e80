/*
 * Turns the welcome survey layout into an object holding seventeen views plus the toolbar, all
 * under a RelativeLayout root: nine LinearLayout groups, five buttons, a footer TextView, a logo
 * ImageView and a ScrollView. inflate builds the tree from R.layout.welcome_survey and passes it
 * to bind, which finds each view by id in a fixed order and stops at the first absent one with an
 * exception naming it. Only bind calls the private constructor, so each public field is non-null
 * once an instance exists, and getRoot returns the tree for display.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class WelcomeSurveyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout cancerTypeOptions;

  @NonNull
  public final LinearLayout cancerTypes;

  @NonNull
  public final AppCompatButton cancerTypesNext;

  @NonNull
  public final TextView footer;

  @NonNull
  public final LinearLayout intro;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout question1;

  @NonNull
  public final AppCompatButton question1Next;

  @NonNull
  public final LinearLayout question1Options;

  @NonNull
  public final LinearLayout question2A;

  @NonNull
  public final AppCompatButton question2ANext;

  @NonNull
  public final LinearLayout question2AOptions;

  @NonNull
  public final LinearLayout question2B;

  @NonNull
  public final AppCompatButton question2BNext;

  @NonNull
  public final LinearLayout question2BOptions;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final AppCompatButton startSurvey;

  /**
   * Held as a ToolbarBinding that bind builds from the toolbar view, not as the view itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null.
   */
  private WelcomeSurveyBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout cancerTypeOptions, @NonNull LinearLayout cancerTypes,
      @NonNull AppCompatButton cancerTypesNext, @NonNull TextView footer,
      @NonNull LinearLayout intro, @NonNull ImageView logo, @NonNull LinearLayout question1,
      @NonNull AppCompatButton question1Next, @NonNull LinearLayout question1Options,
      @NonNull LinearLayout question2A, @NonNull AppCompatButton question2ANext,
      @NonNull LinearLayout question2AOptions, @NonNull LinearLayout question2B,
      @NonNull AppCompatButton question2BNext, @NonNull LinearLayout question2BOptions,
      @NonNull ScrollView scrollView, @NonNull AppCompatButton startSurvey,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.cancerTypeOptions = cancerTypeOptions;
    this.cancerTypes = cancerTypes;
    this.cancerTypesNext = cancerTypesNext;
    this.footer = footer;
    this.intro = intro;
    this.logo = logo;
    this.question1 = question1;
    this.question1Next = question1Next;
    this.question1Options = question1Options;
    this.question2A = question2A;
    this.question2ANext = question2ANext;
    this.question2AOptions = question2AOptions;
    this.question2B = question2B;
    this.question2BNext = question2BNext;
    this.question2BOptions = question2BOptions;
    this.scrollView = scrollView;
    this.startSurvey = startSurvey;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attachment is applied by addView below, so
    // bind sees the same tree either way; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.welcome_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeSurveyBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it holds the id of the view that was
    // not found; the checks run in field order, so a layout missing both logo and startSurvey
    // reports logo.
    missingId: {
      id = R.id.cancerTypeOptions;
      // findChildViewById searches the root's descendants, not the root itself.
      LinearLayout cancerTypeOptions = ViewBindings.findChildViewById(rootView, id);
      if (cancerTypeOptions == null) {
        break missingId;
      }

      id = R.id.cancerTypes;
      LinearLayout cancerTypes = ViewBindings.findChildViewById(rootView, id);
      if (cancerTypes == null) {
        break missingId;
      }

      id = R.id.cancerTypesNext;
      AppCompatButton cancerTypesNext = ViewBindings.findChildViewById(rootView, id);
      if (cancerTypesNext == null) {
        break missingId;
      }

      id = R.id.footer;
      TextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.intro;
      LinearLayout intro = ViewBindings.findChildViewById(rootView, id);
      if (intro == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.question1;
      LinearLayout question1 = ViewBindings.findChildViewById(rootView, id);
      if (question1 == null) {
        break missingId;
      }

      id = R.id.question1Next;
      AppCompatButton question1Next = ViewBindings.findChildViewById(rootView, id);
      if (question1Next == null) {
        break missingId;
      }

      id = R.id.question1Options;
      LinearLayout question1Options = ViewBindings.findChildViewById(rootView, id);
      if (question1Options == null) {
        break missingId;
      }

      id = R.id.question2A;
      LinearLayout question2A = ViewBindings.findChildViewById(rootView, id);
      if (question2A == null) {
        break missingId;
      }

      id = R.id.question2ANext;
      AppCompatButton question2ANext = ViewBindings.findChildViewById(rootView, id);
      if (question2ANext == null) {
        break missingId;
      }

      id = R.id.question2AOptions;
      LinearLayout question2AOptions = ViewBindings.findChildViewById(rootView, id);
      if (question2AOptions == null) {
        break missingId;
      }

      id = R.id.question2B;
      LinearLayout question2B = ViewBindings.findChildViewById(rootView, id);
      if (question2B == null) {
        break missingId;
      }

      id = R.id.question2BNext;
      AppCompatButton question2BNext = ViewBindings.findChildViewById(rootView, id);
      if (question2BNext == null) {
        break missingId;
      }

      id = R.id.question2BOptions;
      LinearLayout question2BOptions = ViewBindings.findChildViewById(rootView, id);
      if (question2BOptions == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.startSurvey;
      AppCompatButton startSurvey = ViewBindings.findChildViewById(rootView, id);
      if (startSurvey == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is checked as a plain View and only then wrapped, so a missing toolbar is
      // reported here under its own id.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast requires the bound root to be a RelativeLayout; any other root throws
      // ClassCastException here.
      return new WelcomeSurveyBinding((RelativeLayout) rootView, cancerTypeOptions, cancerTypes,
          cancerTypesNext, footer, intro, logo, question1, question1Next, question1Options,
          question2A, question2ANext, question2AOptions, question2B, question2BNext,
          question2BOptions, scrollView, startSurvey, binding_toolbar);
    }
    // Reached only through a break; the resource name turns the numeric id into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
