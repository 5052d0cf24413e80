/*
 * Binds the notification_settings layout: two help TextViews, seven Switch controls and the view
 * with ID toolbar, all under a RelativeLayout root. bind resolves them one at a time in a fixed
 * order, with the toolbar last, and throws a NullPointerException naming the first ID it cannot
 * find. The toolbar view is wrapped by ToolbarBinding.bind, so its inner views are reached through
 * the nested toolbar field. Every reference is set once in the constructor.
 */
package com.zalratra.cancernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratra.cancernet.R;

public final class NotificationSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView helpLanguage;

  @NonNull
  public final TextView helpType;

  /**
   * findChildViewById is generic, so assigning its result to a Switch inserts a cast. If an
   * element of an unrelated class uses one of these IDs, bind fails with a ClassCastException.
   */
  @NonNull
  public final Switch notificationSwLangEnglish;

  @NonNull
  public final Switch notificationSwLangSpanish;

  @NonNull
  public final Switch notificationSwMaster;

  @NonNull
  public final Switch notificationSwTypeAnnouncements;

  @NonNull
  public final Switch notificationSwTypeArticles;

  @NonNull
  public final Switch notificationSwTypePodcasts;

  @NonNull
  public final Switch notificationSwTypeYoutube;

  /**
   * This is a nested binding, not a view. Its root is the child found under the toolbar ID.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private NotificationSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView helpLanguage, @NonNull TextView helpType,
      @NonNull Switch notificationSwLangEnglish, @NonNull Switch notificationSwLangSpanish,
      @NonNull Switch notificationSwMaster, @NonNull Switch notificationSwTypeAnnouncements,
      @NonNull Switch notificationSwTypeArticles, @NonNull Switch notificationSwTypePodcasts,
      @NonNull Switch notificationSwTypeYoutube, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.helpLanguage = helpLanguage;
    this.helpType = helpType;
    this.notificationSwLangEnglish = notificationSwLangEnglish;
    this.notificationSwLangSpanish = notificationSwLangSpanish;
    this.notificationSwMaster = notificationSwMaster;
    this.notificationSwTypeAnnouncements = notificationSwTypeAnnouncements;
    this.notificationSwTypeArticles = notificationSwTypeArticles;
    this.notificationSwTypePodcasts = notificationSwTypePodcasts;
    this.notificationSwTypeYoutube = notificationSwTypeYoutube;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters, and attaching happens on the next line. If
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.notification_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      // This order decides which ID a broken layout reports. For example, a layout that lacks both
      // helpType and the toolbar reports helpType.
      id = R.id.helpLanguage;
      TextView helpLanguage = ViewBindings.findChildViewById(rootView, id);
      if (helpLanguage == null) {
        break missingId;
      }

      id = R.id.helpType;
      TextView helpType = ViewBindings.findChildViewById(rootView, id);
      if (helpType == null) {
        break missingId;
      }

      id = R.id.notificationSwLangEnglish;
      Switch notificationSwLangEnglish = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwLangEnglish == null) {
        break missingId;
      }

      id = R.id.notificationSwLangSpanish;
      Switch notificationSwLangSpanish = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwLangSpanish == null) {
        break missingId;
      }

      id = R.id.notificationSwMaster;
      Switch notificationSwMaster = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwMaster == null) {
        break missingId;
      }

      id = R.id.notificationSwTypeAnnouncements;
      Switch notificationSwTypeAnnouncements = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwTypeAnnouncements == null) {
        break missingId;
      }

      id = R.id.notificationSwTypeArticles;
      Switch notificationSwTypeArticles = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwTypeArticles == null) {
        break missingId;
      }

      id = R.id.notificationSwTypePodcasts;
      Switch notificationSwTypePodcasts = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwTypePodcasts == null) {
        break missingId;
      }

      id = R.id.notificationSwTypeYoutube;
      Switch notificationSwTypeYoutube = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwTypeYoutube == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // This is kept as a plain View because ToolbarBinding.bind resolves its typed children.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // This runs only after the nine other views were found. Any exception thrown inside it
      // propagates unchanged, with no missing-ID message from this method.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root is cast last, so a root that is not a RelativeLayout surfaces only after every
      // child lookup has passed.
      return new NotificationSettingsBinding((RelativeLayout) rootView, helpLanguage, helpType,
          notificationSwLangEnglish, notificationSwLangSpanish, notificationSwMaster,
          notificationSwTypeAnnouncements, notificationSwTypeArticles, notificationSwTypePodcasts,
          notificationSwTypeYoutube, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
