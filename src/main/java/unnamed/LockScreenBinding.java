package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LockScreenBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View primaryGradient;

  @NonNull
  public final View secondaryGradient;

  @NonNull
  public final FrameLayout inputContainer;

  @NonNull
  public final FrameLayout inputDisplayContainer;

  @NonNull
  public final TextView textErrorMessage;

  @NonNull
  public final View backgroundInput;

  @NonNull
  public final View backgroundInputSwap;

  @NonNull
  public final ImageView divider;

  @NonNull
  public final ImageView dividerSwap;

  @NonNull
  public final TextView textPageSubtitle;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button buttonPageAction;

  @NonNull
  public final TextView textPageTitle;

  @NonNull
  public final FrameLayout inputContainerSwap;

  @NonNull
  public final View inputDisplayContainerSwap;

  @NonNull
  public final View guidelineTop;

  @NonNull
  public final View guidelineBottom;

  @NonNull
  public final View textPageTitleSwap;

  @NonNull
  public final View textPageSubtitleSwap;

  @NonNull
  public final Toolbar toolbar;

  public LockScreenBinding(@NonNull LinearLayout rootView, @NonNull View primaryGradient,
      @NonNull View secondaryGradient, @NonNull FrameLayout inputContainer,
      @NonNull FrameLayout inputDisplayContainer, @NonNull TextView textErrorMessage,
      @NonNull View backgroundInput, @NonNull View backgroundInputSwap, @NonNull ImageView divider,
      @NonNull ImageView dividerSwap, @NonNull TextView textPageSubtitle,
      @NonNull ProgressBar progress, @NonNull Button buttonPageAction,
      @NonNull TextView textPageTitle, @NonNull FrameLayout inputContainerSwap,
      @NonNull View inputDisplayContainerSwap, @NonNull View guidelineTop,
      @NonNull View guidelineBottom, @NonNull View textPageTitleSwap,
      @NonNull View textPageSubtitleSwap, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.primaryGradient = primaryGradient;
    this.secondaryGradient = secondaryGradient;
    this.inputContainer = inputContainer;
    this.inputDisplayContainer = inputDisplayContainer;
    this.textErrorMessage = textErrorMessage;
    this.backgroundInput = backgroundInput;
    this.backgroundInputSwap = backgroundInputSwap;
    this.divider = divider;
    this.dividerSwap = dividerSwap;
    this.textPageSubtitle = textPageSubtitle;
    this.progress = progress;
    this.buttonPageAction = buttonPageAction;
    this.textPageTitle = textPageTitle;
    this.inputContainerSwap = inputContainerSwap;
    this.inputDisplayContainerSwap = inputDisplayContainerSwap;
    this.guidelineTop = guidelineTop;
    this.guidelineBottom = guidelineBottom;
    this.textPageTitleSwap = textPageTitleSwap;
    this.textPageSubtitleSwap = textPageSubtitleSwap;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LockScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LockScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lock_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LockScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.primaryGradient;
      View primaryGradient = ViewBindings.findChildViewById(rootView, id);
      if (primaryGradient == null) {
        break missingId;
      }

      id = R.id.secondaryGradient;
      View secondaryGradient = ViewBindings.findChildViewById(rootView, id);
      if (secondaryGradient == null) {
        break missingId;
      }

      id = R.id.inputContainer;
      FrameLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.inputDisplayContainer;
      FrameLayout inputDisplayContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputDisplayContainer == null) {
        break missingId;
      }

      id = R.id.textErrorMessage;
      TextView textErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (textErrorMessage == null) {
        break missingId;
      }

      id = R.id.backgroundInput;
      View backgroundInput = ViewBindings.findChildViewById(rootView, id);
      if (backgroundInput == null) {
        break missingId;
      }

      id = R.id.backgroundInputSwap;
      View backgroundInputSwap = ViewBindings.findChildViewById(rootView, id);
      if (backgroundInputSwap == null) {
        break missingId;
      }

      id = R.id.divider;
      ImageView divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.dividerSwap;
      ImageView dividerSwap = ViewBindings.findChildViewById(rootView, id);
      if (dividerSwap == null) {
        break missingId;
      }

      id = R.id.textPageSubtitle;
      TextView textPageSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textPageSubtitle == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.buttonPageAction;
      Button buttonPageAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonPageAction == null) {
        break missingId;
      }

      id = R.id.textPageTitle;
      TextView textPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textPageTitle == null) {
        break missingId;
      }

      id = R.id.inputContainerSwap;
      FrameLayout inputContainerSwap = ViewBindings.findChildViewById(rootView, id);
      if (inputContainerSwap == null) {
        break missingId;
      }

      id = R.id.inputDisplayContainerSwap;
      View inputDisplayContainerSwap = ViewBindings.findChildViewById(rootView, id);
      if (inputDisplayContainerSwap == null) {
        break missingId;
      }

      id = R.id.guidelineTop;
      View guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.guidelineBottom;
      View guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.textPageTitleSwap;
      View textPageTitleSwap = ViewBindings.findChildViewById(rootView, id);
      if (textPageTitleSwap == null) {
        break missingId;
      }

      id = R.id.textPageSubtitleSwap;
      View textPageSubtitleSwap = ViewBindings.findChildViewById(rootView, id);
      if (textPageSubtitleSwap == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new LockScreenBinding((LinearLayout) rootView, primaryGradient, secondaryGradient,
          inputContainer, inputDisplayContainer, textErrorMessage, backgroundInput,
          backgroundInputSwap, divider, dividerSwap, textPageSubtitle, progress, buttonPageAction,
          textPageTitle, inputContainerSwap, inputDisplayContainerSwap, guidelineTop,
          guidelineBottom, textPageTitleSwap, textPageSubtitleSwap, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
