/*
 * Holds typed references to the fifteen views of one inflated layout, so callers can reach them
 * without repeated lookups. The inflate methods create the view tree and hand its root to bind.
 * bind looks up each required child id in a fixed order and fails on the first one that is absent.
 * A successful bind yields a holder whose fields never change and whose root is the layout's
 * ConstraintLayout.
 */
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.getkeepsafe.core.android.commonlogin.lockscreen.views.CircleProgressBar;
import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot; every field is final
 * and set once in the constructor.
 */
public final class CheckableProgressBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final MaterialCheckBox checkBox;

  @NonNull
  public final FrameLayout firstFrame;

  @NonNull
  public final FrameLayout secondFrame;

  @NonNull
  public final FrameLayout thirdFrame;

  @NonNull
  public final FrameLayout fourthFrame;

  @NonNull
  public final FrameLayout fifthFrame;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final CircleProgressBar progressBar;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final TextView titleText;

  /**
   * Stores the views as given without checks; bind is the path that ensures each argument is
   * non-null and was found under one root.
   */
  public CheckableProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerView, @NonNull MaterialCheckBox checkBox,
      @NonNull FrameLayout firstFrame, @NonNull FrameLayout secondFrame,
      @NonNull FrameLayout thirdFrame, @NonNull FrameLayout fourthFrame,
      @NonNull FrameLayout fifthFrame, @NonNull LinearLayout actionsLayout,
      @NonNull Button primaryButton, @NonNull ImageView iconImage,
      @NonNull Button secondaryButton, @NonNull CircleProgressBar progressBar,
      @NonNull ImageView badgeImage, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.checkBox = checkBox;
    this.firstFrame = firstFrame;
    this.secondFrame = secondFrame;
    this.thirdFrame = thirdFrame;
    this.fourthFrame = fourthFrame;
    this.fifthFrame = fifthFrame;
    this.actionsLayout = actionsLayout;
    this.primaryButton = primaryButton;
    this.iconImage = iconImage;
    this.secondaryButton = secondaryButton;
    this.progressBar = progressBar;
    this.badgeImage = badgeImage;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that bind received, typed as ConstraintLayout.
    return rootView;
  }

  /**
   * Inflates with no parent, so the XML root's layout attributes are not turned into layout params
   * and the tree is left unattached.
   */
  @NonNull
  public static CheckableProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates and binds; attachToParent true needs a non-null parent, since addView is called on it
   * directly.
   */
  @NonNull
  public static CheckableProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the inflater build layout params for that parent
    // type, and the add itself is left to the explicit step below.
    View root = inflater.inflate(LayoutIds.checkableProgress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing id is reported only after the view has already
    // been added to parent.
    return bind(root);
  }

  /**
   * Resolves every required child under rootView; rootView must be a ConstraintLayout or the final
   * cast throws ClassCastException.
   */
  @NonNull
  public static CheckableProgressBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id tried, and each failed lookup breaks out of this labeled block
    // to the error path below, which reports that id; all fourteen children must be found to reach
    // the return.
    missingId: {
      id = ViewIds.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ViewIds.checkBox;
      MaterialCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ViewIds.firstFrame;
      FrameLayout firstFrame = ViewBindings.findChildViewById(rootView, id);
      if (firstFrame == null) {
        break missingId;
      }

      id = ViewIds.secondFrame;
      FrameLayout secondFrame = ViewBindings.findChildViewById(rootView, id);
      if (secondFrame == null) {
        break missingId;
      }

      id = ViewIds.thirdFrame;
      FrameLayout thirdFrame = ViewBindings.findChildViewById(rootView, id);
      if (thirdFrame == null) {
        break missingId;
      }

      id = ViewIds.fourthFrame;
      FrameLayout fourthFrame = ViewBindings.findChildViewById(rootView, id);
      if (fourthFrame == null) {
        break missingId;
      }

      id = ViewIds.fifthFrame;
      FrameLayout fifthFrame = ViewBindings.findChildViewById(rootView, id);
      if (fifthFrame == null) {
        break missingId;
      }

      id = ViewIds.actionsLayout;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = ViewIds.primaryButton;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ViewIds.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.secondaryButton;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      CircleProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.badgeImage;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast comes only after all lookups succeed, so a missing child is reported before a
      // wrong root type would be.
      return new CheckableProgressBinding((ConstraintLayout) rootView, dividerView, checkBox,
          firstFrame, secondFrame, thirdFrame, fourthFrame, fifthFrame, actionsLayout,
          primaryButton, iconImage, secondaryButton, progressBar, badgeImage, titleText);
    }
    // Turns the numeric id into its resource name for the message, so a missing checkBox is
    // reported by name rather than as an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
