package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OnboardingLockStyleBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View gradientBackground;

  @NonNull
  public final Button buttonNext;

  @NonNull
  public final RecyclerView lockStylesList;

  @NonNull
  public final ImageView buttonExpand;

  @NonNull
  public final Button buttonEdit;

  @NonNull
  public final Button buttons;

  @NonNull
  public final View content;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final View textPremiumBadge;

  @NonNull
  public final View premiumBadgeBottom;

  @NonNull
  public final TextView header;

  public OnboardingLockStyleBinding(@NonNull LinearLayout rootView,
      @NonNull View gradientBackground, @NonNull Button buttonNext,
      @NonNull RecyclerView lockStylesList, @NonNull ImageView buttonExpand,
      @NonNull Button buttonEdit, @NonNull Button buttons, @NonNull View content,
      @NonNull FrameLayout previewContainer, @NonNull View textPremiumBadge,
      @NonNull View premiumBadgeBottom, @NonNull TextView header) {
    this.rootView = rootView;
    this.gradientBackground = gradientBackground;
    this.buttonNext = buttonNext;
    this.lockStylesList = lockStylesList;
    this.buttonExpand = buttonExpand;
    this.buttonEdit = buttonEdit;
    this.buttons = buttons;
    this.content = content;
    this.previewContainer = previewContainer;
    this.textPremiumBadge = textPremiumBadge;
    this.premiumBadgeBottom = premiumBadgeBottom;
    this.header = header;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingLockStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingLockStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.onboarding_lock_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingLockStyleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gradientBackground;
      View gradientBackground = ViewBindings.findChildViewById(rootView, id);
      if (gradientBackground == null) {
        break missingId;
      }

      id = R.id.buttonNext;
      Button buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.lockStylesList;
      RecyclerView lockStylesList = ViewBindings.findChildViewById(rootView, id);
      if (lockStylesList == null) {
        break missingId;
      }

      id = R.id.buttonExpand;
      ImageView buttonExpand = ViewBindings.findChildViewById(rootView, id);
      if (buttonExpand == null) {
        break missingId;
      }

      id = R.id.buttonEdit;
      Button buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.buttons;
      Button buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.textPremiumBadge;
      View textPremiumBadge = ViewBindings.findChildViewById(rootView, id);
      if (textPremiumBadge == null) {
        break missingId;
      }

      id = R.id.premiumBadgeBottom;
      View premiumBadgeBottom = ViewBindings.findChildViewById(rootView, id);
      if (premiumBadgeBottom == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      return new OnboardingLockStyleBinding((LinearLayout) rootView, gradientBackground, buttonNext,
          lockStylesList, buttonExpand, buttonEdit, buttons, content, previewContainer,
          textPremiumBadge, premiumBadgeBottom, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
