/*
 * Wraps the my-health screen, a ScrollView tree, in 23 typed references. These are seven card
 * sections, each wrapped in a nested MyHealthCardBinding, four quick-action layouts, and two
 * summary rows for the upcoming appointment and the upcoming medication reminder, with their text
 * and image parts. Both inflate overloads feed bind, which resolves every id against the root in a
 * fixed order and builds each card binding as soon as its view is found. It then either passes all
 * results by position to the private constructor or throws with the name of the first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class MyHealthBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * One of seven MyHealthCardBinding fields. Each wraps the view found under its own id, so the
   * card layout is shared while the ids that locate the cards stay distinct.
   */
  @NonNull
  public final MyHealthCardBinding appointments;

  @NonNull
  public final MyHealthCardBinding healthReport;

  @NonNull
  public final MyHealthCardBinding medicationLog;

  @NonNull
  public final MyHealthCardBinding medications;

  @NonNull
  public final MyHealthCardBinding providers;

  @NonNull
  public final MyHealthCardBinding questions;

  /**
   * The three quick-action items are plain LinearLayouts found by id. Their click handling, if
   * any, is not set here.
   */
  @NonNull
  public final LinearLayout quickActionAddSymptom;

  @NonNull
  public final LinearLayout quickActionAskQuestion;

  @NonNull
  public final LinearLayout quickActionLogMedication;

  /**
   * The container is looked up separately from its three items. Bind searches for every item from
   * the root, not from this layout, so it never checks that they are nested inside it.
   */
  @NonNull
  public final LinearLayout quickActions;

  @NonNull
  public final MyHealthCardBinding symptoms;

  /**
   * Group for the upcoming appointment row. The five views after it are looked up from the root
   * too, not from this group.
   */
  @NonNull
  public final RelativeLayout upcomingAppointment;

  @NonNull
  public final TextView upcomingAppointmentDate;

  @NonNull
  public final ImageView upcomingAppointmentDisclosure;

  @NonNull
  public final TextView upcomingAppointmentHeader;

  @NonNull
  public final ImageView upcomingAppointmentIcon;

  @NonNull
  public final TextView upcomingAppointmentProvider;

  /**
   * Group for the upcoming medication reminder row, with five related views looked up
   * independently from the root, like the appointment row.
   */
  @NonNull
  public final RelativeLayout upcomingMedicationReminder;

  @NonNull
  public final ImageView upcomingMedicationReminderDisclosure;

  @NonNull
  public final TextView upcomingMedicationReminderHeader;

  @NonNull
  public final ImageView upcomingMedicationReminderIcon;

  @NonNull
  public final TextView upcomingMedicationReminderName;

  @NonNull
  public final TextView upcomingMedicationReminderTime;

  /**
   * Many parameters share a type (nine TextViews or ImageViews, seven card bindings), so the
   * argument order in bind must match this list exactly. The compiler will not catch two
   * same-typed arguments that are swapped.
   */
  private MyHealthBinding(@NonNull ScrollView rootView, @NonNull MyHealthCardBinding appointments,
      @NonNull MyHealthCardBinding healthReport, @NonNull MyHealthCardBinding medicationLog,
      @NonNull MyHealthCardBinding medications, @NonNull MyHealthCardBinding providers,
      @NonNull MyHealthCardBinding questions, @NonNull LinearLayout quickActionAddSymptom,
      @NonNull LinearLayout quickActionAskQuestion,
      @NonNull LinearLayout quickActionLogMedication, @NonNull LinearLayout quickActions,
      @NonNull MyHealthCardBinding symptoms, @NonNull RelativeLayout upcomingAppointment,
      @NonNull TextView upcomingAppointmentDate,
      @NonNull ImageView upcomingAppointmentDisclosure, @NonNull TextView upcomingAppointmentHeader,
      @NonNull ImageView upcomingAppointmentIcon, @NonNull TextView upcomingAppointmentProvider,
      @NonNull RelativeLayout upcomingMedicationReminder,
      @NonNull ImageView upcomingMedicationReminderDisclosure,
      @NonNull TextView upcomingMedicationReminderHeader,
      @NonNull ImageView upcomingMedicationReminderIcon,
      @NonNull TextView upcomingMedicationReminderName,
      @NonNull TextView upcomingMedicationReminderTime) {
    this.rootView = rootView;
    this.appointments = appointments;
    this.healthReport = healthReport;
    this.medicationLog = medicationLog;
    this.medications = medications;
    this.providers = providers;
    this.questions = questions;
    this.quickActionAddSymptom = quickActionAddSymptom;
    this.quickActionAskQuestion = quickActionAskQuestion;
    this.quickActionLogMedication = quickActionLogMedication;
    this.quickActions = quickActions;
    this.symptoms = symptoms;
    this.upcomingAppointment = upcomingAppointment;
    this.upcomingAppointmentDate = upcomingAppointmentDate;
    this.upcomingAppointmentDisclosure = upcomingAppointmentDisclosure;
    this.upcomingAppointmentHeader = upcomingAppointmentHeader;
    this.upcomingAppointmentIcon = upcomingAppointmentIcon;
    this.upcomingAppointmentProvider = upcomingAppointmentProvider;
    this.upcomingMedicationReminder = upcomingMedicationReminder;
    this.upcomingMedicationReminderDisclosure = upcomingMedicationReminderDisclosure;
    this.upcomingMedicationReminderHeader = upcomingMedicationReminderHeader;
    this.upcomingMedicationReminderIcon = upcomingMedicationReminderIcon;
    this.upcomingMedicationReminderName = upcomingMedicationReminderName;
    this.upcomingMedicationReminderTime = upcomingMedicationReminderTime;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MyHealthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout parameters during inflation. Attaching happens afterwards with
   * addView, and only when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static MyHealthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.my_health, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyHealthBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // The labeled block routes any failed lookup to the shared error path after it. The return
    // inside is reached only if all 23 lookups succeed.
    missingId: {
      id = R.id.appointments;
      View appointments = ViewBindings.findChildViewById(rootView, id);
      if (appointments == null) {
        break missingId;
      }
      // Each card binding is created right after its view is found, before later lookups run. If a
      // later id is missing, the card bindings already built are simply dropped along with the
      // failed bind.
      MyHealthCardBinding binding_appointments = MyHealthCardBinding.bind(appointments);

      id = R.id.healthReport;
      View healthReport = ViewBindings.findChildViewById(rootView, id);
      if (healthReport == null) {
        break missingId;
      }
      MyHealthCardBinding binding_healthReport = MyHealthCardBinding.bind(healthReport);

      id = R.id.medicationLog;
      View medicationLog = ViewBindings.findChildViewById(rootView, id);
      if (medicationLog == null) {
        break missingId;
      }
      MyHealthCardBinding binding_medicationLog = MyHealthCardBinding.bind(medicationLog);

      id = R.id.medications;
      View medications = ViewBindings.findChildViewById(rootView, id);
      if (medications == null) {
        break missingId;
      }
      MyHealthCardBinding binding_medications = MyHealthCardBinding.bind(medications);

      id = R.id.providers;
      View providers = ViewBindings.findChildViewById(rootView, id);
      if (providers == null) {
        break missingId;
      }
      MyHealthCardBinding binding_providers = MyHealthCardBinding.bind(providers);

      id = R.id.questions;
      View questions = ViewBindings.findChildViewById(rootView, id);
      if (questions == null) {
        break missingId;
      }
      MyHealthCardBinding binding_questions = MyHealthCardBinding.bind(questions);

      // Quick-action items are resolved directly from the scroll view root. The quickActions
      // container is looked up afterwards and plays no part in finding them.
      id = R.id.quickActionAddSymptom;
      LinearLayout quickActionAddSymptom = ViewBindings.findChildViewById(rootView, id);
      if (quickActionAddSymptom == null) {
        break missingId;
      }

      id = R.id.quickActionAskQuestion;
      LinearLayout quickActionAskQuestion = ViewBindings.findChildViewById(rootView, id);
      if (quickActionAskQuestion == null) {
        break missingId;
      }

      id = R.id.quickActionLogMedication;
      LinearLayout quickActionLogMedication = ViewBindings.findChildViewById(rootView, id);
      if (quickActionLogMedication == null) {
        break missingId;
      }

      id = R.id.quickActions;
      LinearLayout quickActions = ViewBindings.findChildViewById(rootView, id);
      if (quickActions == null) {
        break missingId;
      }

      id = R.id.symptoms;
      View symptoms = ViewBindings.findChildViewById(rootView, id);
      if (symptoms == null) {
        break missingId;
      }
      MyHealthCardBinding binding_symptoms = MyHealthCardBinding.bind(symptoms);

      // Every part of the appointment row is searched for from the whole tree. Each id therefore
      // has to be unique in the layout for the right view to be returned.
      id = R.id.upcomingAppointment;
      RelativeLayout upcomingAppointment = ViewBindings.findChildViewById(rootView, id);
      if (upcomingAppointment == null) {
        break missingId;
      }

      id = R.id.upcomingAppointmentDate;
      TextView upcomingAppointmentDate = ViewBindings.findChildViewById(rootView, id);
      if (upcomingAppointmentDate == null) {
        break missingId;
      }

      id = R.id.upcomingAppointmentDisclosure;
      ImageView upcomingAppointmentDisclosure = ViewBindings.findChildViewById(rootView, id);
      if (upcomingAppointmentDisclosure == null) {
        break missingId;
      }

      id = R.id.upcomingAppointmentHeader;
      TextView upcomingAppointmentHeader = ViewBindings.findChildViewById(rootView, id);
      if (upcomingAppointmentHeader == null) {
        break missingId;
      }

      id = R.id.upcomingAppointmentIcon;
      ImageView upcomingAppointmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (upcomingAppointmentIcon == null) {
        break missingId;
      }

      id = R.id.upcomingAppointmentProvider;
      TextView upcomingAppointmentProvider = ViewBindings.findChildViewById(rootView, id);
      if (upcomingAppointmentProvider == null) {
        break missingId;
      }

      // The medication reminder row follows the same pattern: the group first, then its
      // disclosure, header, icon, name and time, each resolved from the root.
      id = R.id.upcomingMedicationReminder;
      RelativeLayout upcomingMedicationReminder = ViewBindings.findChildViewById(rootView, id);
      if (upcomingMedicationReminder == null) {
        break missingId;
      }

      id = R.id.upcomingMedicationReminderDisclosure;
      ImageView upcomingMedicationReminderDisclosure = ViewBindings.findChildViewById(rootView, id);
      if (upcomingMedicationReminderDisclosure == null) {
        break missingId;
      }

      id = R.id.upcomingMedicationReminderHeader;
      TextView upcomingMedicationReminderHeader = ViewBindings.findChildViewById(rootView, id);
      if (upcomingMedicationReminderHeader == null) {
        break missingId;
      }

      id = R.id.upcomingMedicationReminderIcon;
      ImageView upcomingMedicationReminderIcon = ViewBindings.findChildViewById(rootView, id);
      if (upcomingMedicationReminderIcon == null) {
        break missingId;
      }

      id = R.id.upcomingMedicationReminderName;
      TextView upcomingMedicationReminderName = ViewBindings.findChildViewById(rootView, id);
      if (upcomingMedicationReminderName == null) {
        break missingId;
      }

      id = R.id.upcomingMedicationReminderTime;
      TextView upcomingMedicationReminderTime = ViewBindings.findChildViewById(rootView, id);
      if (upcomingMedicationReminderTime == null) {
        break missingId;
      }

      // The cast expects the layout root to be a ScrollView; any other root type throws
      // ClassCastException here, after all lookups have already succeeded.
      return new MyHealthBinding((ScrollView) rootView, binding_appointments, binding_healthReport,
          binding_medicationLog, binding_medications, binding_providers, binding_questions,
          quickActionAddSymptom, quickActionAskQuestion, quickActionLogMedication, quickActions,
          binding_symptoms, upcomingAppointment, upcomingAppointmentDate,
          upcomingAppointmentDisclosure, upcomingAppointmentHeader, upcomingAppointmentIcon,
          upcomingAppointmentProvider, upcomingMedicationReminder,
          upcomingMedicationReminderDisclosure, upcomingMedicationReminderHeader,
          upcomingMedicationReminderIcon, upcomingMedicationReminderName,
          upcomingMedicationReminderTime);
    }
    // Example: if the first 22 lookups succeed and only upcomingMedicationReminderTime is missing,
    // id holds R.id.upcomingMedicationReminderTime. The message names that resource, although
    // seven card bindings were already built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
