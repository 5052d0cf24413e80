/*
 * Binds the health_report_configure layout, whose root is a RelativeLayout, to typed fields for
 * its form views. These include name and rangeQuantity edit texts, a rangeType spinner, provider
 * text and label, three switches, a googleFitDatasetsContainer LinearLayout, a header image, a
 * create button, a scroll view and a nested toolbar binding. inflate builds the tree from the
 * layout, and bind resolves the thirteen ids in a fixed order, failing on the first one absent.
 * Because the constructor is private, every instance holds a full set of non-null views from one
 * inflated tree.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class HealthReportConfigureBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton create;

  /**
   * Typed as LinearLayout; bind checks only that a view with this id exists, not how many children
   * it has.
   */
  @NonNull
  public final LinearLayout googleFitDatasetsContainer;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final EditText name;

  @NonNull
  public final TextView provider;

  @NonNull
  public final TextView providerLabel;

  @NonNull
  public final EditText rangeQuantity;

  /**
   * AppCompatSpinner, like the create button, is an AppCompat widget, while the switches below are
   * framework Switch views. The layout must use matching classes, or the typed assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final AppCompatSpinner rangeType;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Switch swMedications;

  @NonNull
  public final Switch swQuestions;

  @NonNull
  public final Switch swSymptoms;

  /**
   * A nested binding: the toolbar view is found by id, then ToolbarBinding.bind resolves its
   * children.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Only bind calls this, after all thirteen lookups succeeded, so each argument is non-null.
   */
  private HealthReportConfigureBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton create, @NonNull LinearLayout googleFitDatasetsContainer,
      @NonNull ImageView headerImage, @NonNull EditText name, @NonNull TextView provider,
      @NonNull TextView providerLabel, @NonNull EditText rangeQuantity,
      @NonNull AppCompatSpinner rangeType, @NonNull ScrollView scrollView,
      @NonNull Switch swMedications, @NonNull Switch swQuestions, @NonNull Switch swSymptoms,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.create = create;
    this.googleFitDatasetsContainer = googleFitDatasetsContainer;
    this.headerImage = headerImage;
    this.name = name;
    this.provider = provider;
    this.providerLabel = providerLabel;
    this.rangeQuantity = rangeQuantity;
    this.rangeType = rangeType;
    this.scrollView = scrollView;
    this.swMedications = swMedications;
    this.swQuestions = swQuestions;
    this.swSymptoms = swSymptoms;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HealthReportConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so root layout_ attributes from the layout are not resolved against any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HealthReportConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root; the optional attach happens below, and
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.health_report_configure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HealthReportConfigureBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id still set to that view's id. For example, if name is
    // missing, create, googleFitDatasetsContainer and headerImage have passed, the message names
    // name, and provider onward is never checked.
    missingId: {
      id = R.id.create;
      AppCompatButton create = ViewBindings.findChildViewById(rootView, id);
      if (create == null) {
        break missingId;
      }

      id = R.id.googleFitDatasetsContainer;
      LinearLayout googleFitDatasetsContainer = ViewBindings.findChildViewById(rootView, id);
      if (googleFitDatasetsContainer == null) {
        break missingId;
      }

      id = R.id.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.name;
      EditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.provider;
      TextView provider = ViewBindings.findChildViewById(rootView, id);
      if (provider == null) {
        break missingId;
      }

      id = R.id.providerLabel;
      TextView providerLabel = ViewBindings.findChildViewById(rootView, id);
      if (providerLabel == null) {
        break missingId;
      }

      id = R.id.rangeQuantity;
      EditText rangeQuantity = ViewBindings.findChildViewById(rootView, id);
      if (rangeQuantity == null) {
        break missingId;
      }

      id = R.id.rangeType;
      AppCompatSpinner rangeType = ViewBindings.findChildViewById(rootView, id);
      if (rangeType == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.swMedications;
      Switch swMedications = ViewBindings.findChildViewById(rootView, id);
      if (swMedications == null) {
        break missingId;
      }

      id = R.id.swQuestions;
      Switch swQuestions = ViewBindings.findChildViewById(rootView, id);
      if (swQuestions == null) {
        break missingId;
      }

      id = R.id.swSymptoms;
      Switch swSymptoms = ViewBindings.findChildViewById(rootView, id);
      if (swSymptoms == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View so the included toolbar can be handed to ToolbarBinding.bind;
      // any failure there surfaces from that call, not from this method's message.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root must be a RelativeLayout; any other type throws ClassCastException here, after
      // every lookup has passed.
      return new HealthReportConfigureBinding((RelativeLayout) rootView, create,
          googleFitDatasetsContainer, headerImage, name, provider, providerLabel, rangeQuantity,
          rangeType, scrollView, swMedications, swQuestions, swSymptoms, binding_toolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry form so the message names
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
