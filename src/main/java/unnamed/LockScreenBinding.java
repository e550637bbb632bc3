/*
 * Holds the 38 views of the lock screen layout under a ConstraintLayout root, so lock screen code
 * can reach each one by field. inflate builds R.layout.lock_screen, not the lock_screen_legacy
 * layout that LayoutResources.lockScreen names, and passes the root to bind. bind looks the views
 * up one at a time in field order, keeping the current id, and stops at the first one that is
 * absent; that id's resource name goes into the NullPointerException it throws. A binding obtained
 * through bind therefore holds no null field, and its fields can be read without further lookups.
 */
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.base.view.PvCircularProgressBar;
import com.galtetor.app.rewrite.redesign.base.view.PvViewportImageView;
import com.galtetor.app.rewrite.redesign.util.PvLockScreenBackgroundView;
import com.galtetor.app.rewrite.redesign.lockscreen.PvGradientView;

public final class LockScreenBinding implements ViewBinding {
  /**
   * This is the layout root itself. bind casts the passed view to ConstraintLayout, so binding a
   * view of any other class fails with a ClassCastException before the constructor runs.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Guidelines are Views, so they are found by id and required like every other child.
   */
  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final Guideline guidelineBottom;

  /**
   * Four fields share the PvGradientView type: primaryGradient, secondaryGradient, backgroundInput
   * and backgroundInputSwap. Each has its own id and its own lookup.
   */
  @NonNull
  public final PvGradientView primaryGradient;

  @NonNull
  public final PvGradientView secondaryGradient;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView textPageTitle;

  /**
   * Each Swap field has its own id and a lookup separate from its partner. The layout must contain
   * both views of each of the six pairs: title, subtitle, input display container, divider, input
   * background and input container.
   */
  @NonNull
  public final TextView textPageTitleSwap;

  @NonNull
  public final TextView textPageSubtitle;

  @NonNull
  public final TextView textPageSubtitleSwap;

  /**
   * textErrorMessage is a single view with no swap partner, unlike the page title and subtitle
   * above it.
   */
  @NonNull
  public final TextView textErrorMessage;

  @NonNull
  public final FrameLayout inputDisplayContainer;

  @NonNull
  public final FrameLayout inputDisplayContainerSwap;

  @NonNull
  public final ImageView divider;

  @NonNull
  public final ImageView dividerSwap;

  @NonNull
  public final PvGradientView backgroundInput;

  @NonNull
  public final PvGradientView backgroundInputSwap;

  @NonNull
  public final FrameLayout inputContainer;

  @NonNull
  public final FrameLayout inputContainerSwap;

  /**
   * progress is a platform ProgressBar, distinct from progressLockTime further down, which is a
   * PvCircularProgressBar with its own id.
   */
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button buttonPageAction;

  /**
   * lockHeader and bottomRow are the two LinearLayouts. Like every field they are final, so they
   * cannot be pointed at other views after construction.
   */
  @NonNull
  public final LinearLayout lockHeader;

  @NonNull
  public final ImageView lockIcon;

  /**
   * contentContainer, pinContainer, pinIndicators, footer, the input containers and the display
   * containers are all FrameLayouts and differ only by id. The lookup therefore cannot notice two
   * of their ids being exchanged in the layout.
   */
  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final FrameLayout pinContainer;

  @NonNull
  public final FrameLayout pinIndicators;

  @NonNull
  public final TextView textLockTitle;

  @NonNull
  public final TextView textLockMessage;

  @NonNull
  public final TextView textLockCounter;

  @NonNull
  public final PvCircularProgressBar progressLockTime;

  @NonNull
  public final FrameLayout footer;

  @NonNull
  public final LinearLayout bottomRow;

  /**
   * errorScrim and backgroundImageScrim are plain Views, so any view class in the layout satisfies
   * them.
   */
  @NonNull
  public final View errorScrim;

  @NonNull
  public final ImageView buttonBiometric;

  /**
   * Required like the rest: a layout without secretDoorContainer makes bind throw, whatever other
   * views it has.
   */
  @NonNull
  public final FrameLayout secretDoorContainer;

  /**
   * background and backgroundImage are held as the exact Pv view classes imported above, so the
   * layout must declare them as those classes or a subclass.
   */
  @NonNull
  public final PvLockScreenBackgroundView background;

  @NonNull
  public final PvViewportImageView backgroundImage;

  @NonNull
  public final View backgroundImageScrim;

  @NonNull
  public final ImageView bottomIcon;

  public LockScreenBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guidelineTop,
      @NonNull Guideline guidelineBottom, @NonNull PvGradientView primaryGradient,
      @NonNull PvGradientView secondaryGradient, @NonNull Toolbar toolbar,
      @NonNull TextView textPageTitle, @NonNull TextView textPageTitleSwap,
      @NonNull TextView textPageSubtitle, @NonNull TextView textPageSubtitleSwap,
      @NonNull TextView textErrorMessage, @NonNull FrameLayout inputDisplayContainer,
      @NonNull FrameLayout inputDisplayContainerSwap, @NonNull ImageView divider,
      @NonNull ImageView dividerSwap, @NonNull PvGradientView backgroundInput,
      @NonNull PvGradientView backgroundInputSwap, @NonNull FrameLayout inputContainer,
      @NonNull FrameLayout inputContainerSwap, @NonNull ProgressBar progress,
      @NonNull Button buttonPageAction,
      @NonNull LinearLayout lockHeader,
      @NonNull ImageView lockIcon,
      @NonNull FrameLayout contentContainer,
      @NonNull FrameLayout pinContainer,
      @NonNull FrameLayout pinIndicators,
      @NonNull TextView textLockTitle,
      @NonNull TextView textLockMessage,
      @NonNull TextView textLockCounter,
      @NonNull PvCircularProgressBar progressLockTime,
      @NonNull FrameLayout footer,
      @NonNull LinearLayout bottomRow,
      @NonNull View errorScrim,
      @NonNull ImageView buttonBiometric,
      @NonNull FrameLayout secretDoorContainer,
      @NonNull PvLockScreenBackgroundView background,
      @NonNull PvViewportImageView backgroundImage,
      @NonNull View backgroundImageScrim,
      @NonNull ImageView bottomIcon) {
    this.rootView = rootView;
    this.guidelineTop = guidelineTop;
    this.guidelineBottom = guidelineBottom;
    this.primaryGradient = primaryGradient;
    this.secondaryGradient = secondaryGradient;
    this.toolbar = toolbar;
    this.textPageTitle = textPageTitle;
    this.textPageTitleSwap = textPageTitleSwap;
    this.textPageSubtitle = textPageSubtitle;
    this.textPageSubtitleSwap = textPageSubtitleSwap;
    this.textErrorMessage = textErrorMessage;
    this.inputDisplayContainer = inputDisplayContainer;
    this.inputDisplayContainerSwap = inputDisplayContainerSwap;
    this.divider = divider;
    this.dividerSwap = dividerSwap;
    this.backgroundInput = backgroundInput;
    this.backgroundInputSwap = backgroundInputSwap;
    this.inputContainer = inputContainer;
    this.inputContainerSwap = inputContainerSwap;
    this.progress = progress;
    this.buttonPageAction = buttonPageAction;
    this.lockHeader = lockHeader;
    this.lockIcon = lockIcon;
    this.contentContainer = contentContainer;
    this.pinContainer = pinContainer;
    this.pinIndicators = pinIndicators;
    this.textLockTitle = textLockTitle;
    this.textLockMessage = textLockMessage;
    this.textLockCounter = textLockCounter;
    this.progressLockTime = progressLockTime;
    this.footer = footer;
    this.bottomRow = bottomRow;
    this.errorScrim = errorScrim;
    this.buttonBiometric = buttonBiometric;
    this.secretDoorContainer = secretDoorContainer;
    this.background = background;
    this.backgroundImage = backgroundImage;
    this.backgroundImageScrim = backgroundImageScrim;
    this.bottomIcon = bottomIcon;
  }

  /**
   * Covariant with ViewBinding.getRoot, it returns the same ConstraintLayout as rootView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LockScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater ignores the root's own layout_ attributes, so the root is
    // sized only when a caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LockScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the root rather than the parent. With attachToParent
    // true the root is added afterwards, and a null parent then throws a NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.lock_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LockScreenBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so when a break leaves the block, id names
    // the view that was missing.
    int id;
    missingId: {
      // Lookups run in field order and only the first missing view is reported. A layout lacking
      // both toolbar and bottomIcon reports toolbar, and the second gap shows only once the first
      // view exists.
      id = R.id.guidelineTop;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.primaryGradient;
      // findChildViewById returns its result through an unchecked generic, so a view with this id
      // but another class throws a ClassCastException here instead of returning null.
      PvGradientView primaryGradient = ViewBindings.findChildViewById(rootView, id);
      if (primaryGradient == null) {
        break missingId;
      }

      id = R.id.secondaryGradient;
      PvGradientView secondaryGradient = ViewBindings.findChildViewById(rootView, id);
      if (secondaryGradient == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.textPageTitle;
      TextView textPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textPageTitle == null) {
        break missingId;
      }

      id = R.id.textPageTitleSwap;
      TextView textPageTitleSwap = ViewBindings.findChildViewById(rootView, id);
      if (textPageTitleSwap == null) {
        break missingId;
      }

      id = R.id.textPageSubtitle;
      TextView textPageSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textPageSubtitle == null) {
        break missingId;
      }

      id = R.id.textPageSubtitleSwap;
      TextView textPageSubtitleSwap = ViewBindings.findChildViewById(rootView, id);
      if (textPageSubtitleSwap == null) {
        break missingId;
      }

      id = R.id.textErrorMessage;
      TextView textErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (textErrorMessage == null) {
        break missingId;
      }

      id = R.id.inputDisplayContainer;
      FrameLayout inputDisplayContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputDisplayContainer == null) {
        break missingId;
      }

      id = R.id.inputDisplayContainerSwap;
      FrameLayout inputDisplayContainerSwap = ViewBindings.findChildViewById(rootView, id);
      if (inputDisplayContainerSwap == null) {
        break missingId;
      }

      id = R.id.divider;
      // For example, a layout without divider passes the first twelve lookups and breaks here with
      // id set to R.id.divider. The message then ends with that resource name, such as
      // package:id/divider.
      ImageView divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.dividerSwap;
      ImageView dividerSwap = ViewBindings.findChildViewById(rootView, id);
      if (dividerSwap == null) {
        break missingId;
      }

      id = R.id.backgroundInput;
      PvGradientView backgroundInput = ViewBindings.findChildViewById(rootView, id);
      if (backgroundInput == null) {
        break missingId;
      }

      id = R.id.backgroundInputSwap;
      PvGradientView backgroundInputSwap = ViewBindings.findChildViewById(rootView, id);
      if (backgroundInputSwap == null) {
        break missingId;
      }

      id = R.id.inputContainer;
      FrameLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.inputContainerSwap;
      FrameLayout inputContainerSwap = ViewBindings.findChildViewById(rootView, id);
      if (inputContainerSwap == null) {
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

      id = R.id.lockHeader;
      LinearLayout lockHeader = ViewBindings.findChildViewById(rootView, id);
      if (lockHeader == null) {
        break missingId;
      }

      id = R.id.lockIcon;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.pinContainer;
      FrameLayout pinContainer = ViewBindings.findChildViewById(rootView, id);
      if (pinContainer == null) {
        break missingId;
      }

      id = R.id.pinIndicators;
      FrameLayout pinIndicators = ViewBindings.findChildViewById(rootView, id);
      if (pinIndicators == null) {
        break missingId;
      }

      id = R.id.textLockTitle;
      TextView textLockTitle = ViewBindings.findChildViewById(rootView, id);
      if (textLockTitle == null) {
        break missingId;
      }

      id = R.id.textLockMessage;
      TextView textLockMessage = ViewBindings.findChildViewById(rootView, id);
      if (textLockMessage == null) {
        break missingId;
      }

      id = R.id.textLockCounter;
      TextView textLockCounter = ViewBindings.findChildViewById(rootView, id);
      if (textLockCounter == null) {
        break missingId;
      }

      id = R.id.progressLockTime;
      PvCircularProgressBar progressLockTime = ViewBindings.findChildViewById(rootView, id);
      if (progressLockTime == null) {
        break missingId;
      }

      id = R.id.footer;
      FrameLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.bottomRow;
      LinearLayout bottomRow = ViewBindings.findChildViewById(rootView, id);
      if (bottomRow == null) {
        break missingId;
      }

      id = R.id.errorScrim;
      View errorScrim = ViewBindings.findChildViewById(rootView, id);
      if (errorScrim == null) {
        break missingId;
      }

      id = R.id.buttonBiometric;
      ImageView buttonBiometric = ViewBindings.findChildViewById(rootView, id);
      if (buttonBiometric == null) {
        break missingId;
      }

      id = R.id.secretDoorContainer;
      FrameLayout secretDoorContainer = ViewBindings.findChildViewById(rootView, id);
      if (secretDoorContainer == null) {
        break missingId;
      }

      id = R.id.background;
      PvLockScreenBackgroundView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.backgroundImage;
      PvViewportImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.backgroundImageScrim;
      View backgroundImageScrim = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageScrim == null) {
        break missingId;
      }

      // bottomIcon is the 38th and last lookup, and getting past it means every view was found.
      id = R.id.bottomIcon;
      ImageView bottomIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomIcon == null) {
        break missingId;
      }

      // Reached only when no lookup failed. The arguments must stay in step with the constructor's
      // parameter order, because many neighbours share a type: exchanging textPageTitle and
      // textPageTitleSwap would still compile.
      return new LockScreenBinding((ConstraintLayout) rootView, guidelineTop, guidelineBottom,
          primaryGradient, secondaryGradient, toolbar, textPageTitle, textPageTitleSwap,
          textPageSubtitle, textPageSubtitleSwap, textErrorMessage, inputDisplayContainer,
          inputDisplayContainerSwap, divider, dividerSwap, backgroundInput, backgroundInputSwap,
          inputContainer, inputContainerSwap, progress, buttonPageAction, lockHeader, lockIcon, contentContainer, pinContainer, pinIndicators, textLockTitle, textLockMessage, textLockCounter, progressLockTime, footer, bottomRow, errorScrim, buttonBiometric, secretDoorContainer, background, backgroundImage, backgroundImageScrim, bottomIcon);
    }
    // Reached only by a break. getResourceName gives package:type/entry text, for example ending
    // in id/bottomIcon when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see an incomplete layout as a NullPointerException whose message carries the missing
    // view's name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
