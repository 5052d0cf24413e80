/*
 * Binds the help screen layout: a ScrollView root holding ten topic sections (appointments,
 * information, medication, my health, my health report, news, providers, questions, search and
 * symptoms). Each section has a CardView, a title TextView and a description TextView. The inflate
 * overloads build the view tree and hand it to bind. bind finds all 30 children by id in a fixed
 * order and passes them to the private constructor. There is no nested binding, and a missing id
 * makes bind throw, so every field of a returned instance refers to a view.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class HelpBinding implements ViewBinding {
  /**
   * Set from the view given to bind, which casts it to ScrollView, so a help layout whose root has
   * another type fails with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each topic contributes a card plus a title and a description. All three are looked up on their
   * own, so one missing TextView fails the whole bind even when its card is present.
   */
  @NonNull
  public final CardView appointmentsCard;

  @NonNull
  public final TextView appointmentsDescription;

  @NonNull
  public final TextView appointmentsTitle;

  /**
   * Like every card field, it is typed CardView, so the view with this id must be a CardView or
   * the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CardView informationCard;

  @NonNull
  public final TextView informationDescription;

  @NonNull
  public final TextView informationTitle;

  @NonNull
  public final CardView medicationCard;

  @NonNull
  public final TextView medicationDescription;

  @NonNull
  public final TextView medicationTitle;

  @NonNull
  public final CardView myHealthCard;

  @NonNull
  public final TextView myHealthDescription;

  /**
   * Belongs to the my health report topic, which is distinct from the my health topic even though
   * the names share a prefix; both sets of three views are required.
   */
  @NonNull
  public final CardView myHealthReportCard;

  @NonNull
  public final TextView myHealthReportDescription;

  @NonNull
  public final TextView myHealthReportTitle;

  /**
   * Fields, constructor parameters and lookups all follow alphabetical name order, which is why
   * myHealthTitle comes after the myHealthReport fields instead of next to myHealthCard. Keep all
   * three orders matched when adding or removing a view.
   */
  @NonNull
  public final TextView myHealthTitle;

  @NonNull
  public final CardView newsCard;

  @NonNull
  public final TextView newsDescription;

  @NonNull
  public final TextView newsTitle;

  /**
   * The providers, questions, search and symptoms groups follow the same card, description, title
   * pattern as the groups above, with nothing special in any of them.
   */
  @NonNull
  public final CardView providersCard;

  @NonNull
  public final TextView providersDescription;

  @NonNull
  public final TextView providersTitle;

  @NonNull
  public final CardView questionsCard;

  @NonNull
  public final TextView questionsDescription;

  @NonNull
  public final TextView questionsTitle;

  @NonNull
  public final CardView searchCard;

  @NonNull
  public final TextView searchDescription;

  @NonNull
  public final TextView searchTitle;

  @NonNull
  public final CardView symptomsCard;

  @NonNull
  public final TextView symptomsDescription;

  @NonNull
  public final TextView symptomsTitle;

  /**
   * Parameter order must match the argument list in bind exactly. Apart from the root, all 30
   * views share only two types, CardView and TextView, so swapping two arguments of the same type
   * would still compile and silently attach a field to the wrong view.
   */
  private HelpBinding(@NonNull ScrollView rootView, @NonNull CardView appointmentsCard,
      @NonNull TextView appointmentsDescription, @NonNull TextView appointmentsTitle,
      @NonNull CardView informationCard, @NonNull TextView informationDescription,
      @NonNull TextView informationTitle, @NonNull CardView medicationCard,
      @NonNull TextView medicationDescription, @NonNull TextView medicationTitle,
      @NonNull CardView myHealthCard, @NonNull TextView myHealthDescription,
      @NonNull CardView myHealthReportCard, @NonNull TextView myHealthReportDescription,
      @NonNull TextView myHealthReportTitle, @NonNull TextView myHealthTitle,
      @NonNull CardView newsCard, @NonNull TextView newsDescription, @NonNull TextView newsTitle,
      @NonNull CardView providersCard, @NonNull TextView providersDescription,
      @NonNull TextView providersTitle, @NonNull CardView questionsCard,
      @NonNull TextView questionsDescription, @NonNull TextView questionsTitle,
      @NonNull CardView searchCard, @NonNull TextView searchDescription,
      @NonNull TextView searchTitle, @NonNull CardView symptomsCard,
      @NonNull TextView symptomsDescription, @NonNull TextView symptomsTitle) {
    this.rootView = rootView;
    this.appointmentsCard = appointmentsCard;
    this.appointmentsDescription = appointmentsDescription;
    this.appointmentsTitle = appointmentsTitle;
    this.informationCard = informationCard;
    this.informationDescription = informationDescription;
    this.informationTitle = informationTitle;
    this.medicationCard = medicationCard;
    this.medicationDescription = medicationDescription;
    this.medicationTitle = medicationTitle;
    this.myHealthCard = myHealthCard;
    this.myHealthDescription = myHealthDescription;
    this.myHealthReportCard = myHealthReportCard;
    this.myHealthReportDescription = myHealthReportDescription;
    this.myHealthReportTitle = myHealthReportTitle;
    this.myHealthTitle = myHealthTitle;
    this.newsCard = newsCard;
    this.newsDescription = newsDescription;
    this.newsTitle = newsTitle;
    this.providersCard = providersCard;
    this.providersDescription = providersDescription;
    this.providersTitle = providersTitle;
    this.questionsCard = questionsCard;
    this.questionsDescription = questionsDescription;
    this.questionsTitle = questionsTitle;
    this.searchCard = searchCard;
    this.searchDescription = searchDescription;
    this.searchTitle = searchTitle;
    this.symptomsCard = symptomsCard;
    this.symptomsDescription = symptomsDescription;
    this.symptomsTitle = symptomsTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the view passed to bind, the ScrollView that wraps every card.
    return rootView;
  }

  @NonNull
  public static HelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned root has no container layout params until the caller adds
    // it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false, so the parent only provides layout params; the explicit addView
    // below does any attaching, and the result is the help layout root rather than the parent.
    View root = inflater.inflate(R.layout.help, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // id is reassigned before every lookup, so after a break it holds the id that failed. For
      // example, if all appointments and information views are present but medicationCard is
      // absent, id is R.id.medicationCard and the remaining 23 lookups never run.
      id = R.id.appointmentsCard;
      // findChildViewById returns null when no view with this id exists under rootView, and that
      // null is what the check below tests.
      CardView appointmentsCard = ViewBindings.findChildViewById(rootView, id);
      if (appointmentsCard == null) {
        break missingId;
      }

      id = R.id.appointmentsDescription;
      TextView appointmentsDescription = ViewBindings.findChildViewById(rootView, id);
      if (appointmentsDescription == null) {
        break missingId;
      }

      id = R.id.appointmentsTitle;
      TextView appointmentsTitle = ViewBindings.findChildViewById(rootView, id);
      if (appointmentsTitle == null) {
        break missingId;
      }

      id = R.id.informationCard;
      CardView informationCard = ViewBindings.findChildViewById(rootView, id);
      if (informationCard == null) {
        break missingId;
      }

      id = R.id.informationDescription;
      TextView informationDescription = ViewBindings.findChildViewById(rootView, id);
      if (informationDescription == null) {
        break missingId;
      }

      id = R.id.informationTitle;
      TextView informationTitle = ViewBindings.findChildViewById(rootView, id);
      if (informationTitle == null) {
        break missingId;
      }

      id = R.id.medicationCard;
      CardView medicationCard = ViewBindings.findChildViewById(rootView, id);
      if (medicationCard == null) {
        break missingId;
      }

      id = R.id.medicationDescription;
      TextView medicationDescription = ViewBindings.findChildViewById(rootView, id);
      if (medicationDescription == null) {
        break missingId;
      }

      id = R.id.medicationTitle;
      TextView medicationTitle = ViewBindings.findChildViewById(rootView, id);
      if (medicationTitle == null) {
        break missingId;
      }

      id = R.id.myHealthCard;
      CardView myHealthCard = ViewBindings.findChildViewById(rootView, id);
      if (myHealthCard == null) {
        break missingId;
      }

      id = R.id.myHealthDescription;
      TextView myHealthDescription = ViewBindings.findChildViewById(rootView, id);
      if (myHealthDescription == null) {
        break missingId;
      }

      id = R.id.myHealthReportCard;
      CardView myHealthReportCard = ViewBindings.findChildViewById(rootView, id);
      if (myHealthReportCard == null) {
        break missingId;
      }

      id = R.id.myHealthReportDescription;
      TextView myHealthReportDescription = ViewBindings.findChildViewById(rootView, id);
      if (myHealthReportDescription == null) {
        break missingId;
      }

      id = R.id.myHealthReportTitle;
      TextView myHealthReportTitle = ViewBindings.findChildViewById(rootView, id);
      if (myHealthReportTitle == null) {
        break missingId;
      }

      id = R.id.myHealthTitle;
      TextView myHealthTitle = ViewBindings.findChildViewById(rootView, id);
      if (myHealthTitle == null) {
        break missingId;
      }

      id = R.id.newsCard;
      CardView newsCard = ViewBindings.findChildViewById(rootView, id);
      if (newsCard == null) {
        break missingId;
      }

      id = R.id.newsDescription;
      TextView newsDescription = ViewBindings.findChildViewById(rootView, id);
      if (newsDescription == null) {
        break missingId;
      }

      id = R.id.newsTitle;
      TextView newsTitle = ViewBindings.findChildViewById(rootView, id);
      if (newsTitle == null) {
        break missingId;
      }

      id = R.id.providersCard;
      CardView providersCard = ViewBindings.findChildViewById(rootView, id);
      if (providersCard == null) {
        break missingId;
      }

      id = R.id.providersDescription;
      TextView providersDescription = ViewBindings.findChildViewById(rootView, id);
      if (providersDescription == null) {
        break missingId;
      }

      id = R.id.providersTitle;
      TextView providersTitle = ViewBindings.findChildViewById(rootView, id);
      if (providersTitle == null) {
        break missingId;
      }

      id = R.id.questionsCard;
      CardView questionsCard = ViewBindings.findChildViewById(rootView, id);
      if (questionsCard == null) {
        break missingId;
      }

      id = R.id.questionsDescription;
      TextView questionsDescription = ViewBindings.findChildViewById(rootView, id);
      if (questionsDescription == null) {
        break missingId;
      }

      id = R.id.questionsTitle;
      TextView questionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (questionsTitle == null) {
        break missingId;
      }

      id = R.id.searchCard;
      CardView searchCard = ViewBindings.findChildViewById(rootView, id);
      if (searchCard == null) {
        break missingId;
      }

      id = R.id.searchDescription;
      TextView searchDescription = ViewBindings.findChildViewById(rootView, id);
      if (searchDescription == null) {
        break missingId;
      }

      id = R.id.searchTitle;
      TextView searchTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchTitle == null) {
        break missingId;
      }

      // The symptoms group is last in alphabetical order, so its three lookups run only after the
      // other 27 views have been found.
      id = R.id.symptomsCard;
      CardView symptomsCard = ViewBindings.findChildViewById(rootView, id);
      if (symptomsCard == null) {
        break missingId;
      }

      id = R.id.symptomsDescription;
      TextView symptomsDescription = ViewBindings.findChildViewById(rootView, id);
      if (symptomsDescription == null) {
        break missingId;
      }

      // Last lookup; getting past its check means all 30 views exist.
      id = R.id.symptomsTitle;
      TextView symptomsTitle = ViewBindings.findChildViewById(rootView, id);
      if (symptomsTitle == null) {
        break missingId;
      }

      // The ScrollView cast happens only after every lookup succeeds, so a wrong root type shows
      // up as ClassCastException rather than as a missing-view error.
      return new HelpBinding((ScrollView) rootView, appointmentsCard, appointmentsDescription,
          appointmentsTitle, informationCard, informationDescription, informationTitle,
          medicationCard, medicationDescription, medicationTitle, myHealthCard,
          myHealthDescription, myHealthReportCard, myHealthReportDescription, myHealthReportTitle,
          myHealthTitle, newsCard, newsDescription, newsTitle, providersCard, providersDescription,
          providersTitle, questionsCard, questionsDescription, questionsTitle, searchCard,
          searchDescription, searchTitle, symptomsCard, symptomsDescription, symptomsTitle);
    }
    // Turns the numeric id into its full resource name, so the message names exactly which help
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so no caller ever holds a partly bound HelpBinding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
