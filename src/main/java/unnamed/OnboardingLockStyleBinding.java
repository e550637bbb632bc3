/*
 * Typed handles for the onboarding_lock_style layout: the gradient background, the content column,
 * the header, the device-frame preview with its expand and edit buttons, two premium badges, the
 * lock style list and the button row with its next button. inflate creates the layout and passes
 * its root to bind. bind looks up each of the eleven child views by id and throws as soon as one
 * is missing. Both entry points end in that lookup, so a layout without one of the ids fails the
 * same way.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.galtetor.app.rewrite.redesign.onboarding.view.PvDeviceFrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.lockscreen.PvGradientView;

public final class OnboardingLockStyleBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * PvGradientView and PvDeviceFrameLayout are app view classes, so the layout must declare these
   * ids with those exact types.
   */
  @NonNull
  public final PvGradientView gradientBackground;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView header;

  @NonNull
  public final PvDeviceFrameLayout previewContainer;

  @NonNull
  public final ImageButton buttonExpand;

  @NonNull
  public final Button buttonEdit;

  @NonNull
  public final TextView textPremiumBadge;

  @NonNull
  public final TextView premiumBadgeBottom;

  @NonNull
  public final RecyclerView lockStylesList;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final Button buttonNext;

  public OnboardingLockStyleBinding(@NonNull FrameLayout rootView,
      @NonNull PvGradientView gradientBackground, @NonNull LinearLayout content,
      @NonNull TextView header, @NonNull PvDeviceFrameLayout previewContainer,
      @NonNull ImageButton buttonExpand, @NonNull Button buttonEdit,
      @NonNull TextView textPremiumBadge, @NonNull TextView premiumBadgeBottom,
      @NonNull RecyclerView lockStylesList, @NonNull LinearLayout buttons,
      @NonNull Button buttonNext) {
    this.rootView = rootView;
    this.gradientBackground = gradientBackground;
    this.content = content;
    this.header = header;
    this.previewContainer = previewContainer;
    this.buttonExpand = buttonExpand;
    this.buttonEdit = buttonEdit;
    this.textPremiumBadge = textPremiumBadge;
    this.premiumBadgeBottom = premiumBadgeBottom;
    this.lockStylesList = lockStylesList;
    this.buttons = buttons;
    this.buttonNext = buttonNext;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingLockStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingLockStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards makes sure bind receives
    // the layout's own root, not the parent.
    View root = inflater.inflate(R.layout.onboarding_lock_style, parent, false);
    // A true attachToParent requires a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingLockStyleBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every lookup a single exit. After a break, id still holds the id
    // that was not found.
    missingId: {
      id = R.id.gradientBackground;
      // findChildViewById searches the views below rootView, not rootView itself. Each id may sit
      // at any depth in the layout.
      PvGradientView gradientBackground = ViewBindings.findChildViewById(rootView, id);
      if (gradientBackground == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      PvDeviceFrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.buttonExpand;
      ImageButton buttonExpand = ViewBindings.findChildViewById(rootView, id);
      if (buttonExpand == null) {
        break missingId;
      }

      id = R.id.buttonEdit;
      Button buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.textPremiumBadge;
      TextView textPremiumBadge = ViewBindings.findChildViewById(rootView, id);
      if (textPremiumBadge == null) {
        break missingId;
      }

      id = R.id.premiumBadgeBottom;
      TextView premiumBadgeBottom = ViewBindings.findChildViewById(rootView, id);
      if (premiumBadgeBottom == null) {
        break missingId;
      }

      // The list is only looked up here; its adapter and layout manager are set by whoever uses
      // the binding.
      id = R.id.lockStylesList;
      RecyclerView lockStylesList = ViewBindings.findChildViewById(rootView, id);
      if (lockStylesList == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.buttonNext;
      Button buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so binding a root of any other type throws
      // ClassCastException.
      return new OnboardingLockStyleBinding((FrameLayout) rootView, gradientBackground, content,
          header, previewContainer, buttonExpand, buttonEdit, textPremiumBadge, premiumBadgeBottom,
          lockStylesList, buttons, buttonNext);
    }
    // Example: if only buttonNext is missing, the ten earlier lookups succeed, id is
    // R.id.buttonNext, and the message ends in id/buttonNext.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
