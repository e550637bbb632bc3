/*
 * Gives typed, non-null handles to the FrameLayout root and sixteen child views of the
 * activity_custom_image_lock_style layout, so screen code can reach them without doing its own
 * lookups. Either inflate overload creates the view tree and hands it to bind, and bind can also
 * wrap a tree that was inflated elsewhere. bind resolves every child by ID and builds the instance
 * only when all sixteen are present. The first absent ID ends the search with an exception that
 * names it. All fields are final, so the references never change after construction.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.base.view.PvZoomPanImageView;
import com.galtetor.app.rewrite.redesign.onboarding.view.PvDeviceFrameLayout;
import com.galtetor.app.rewrite.redesign.onboarding.view.PvProxyFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.slider.Slider;

public final class ActivityCustomImageLockStyleBinding implements ViewBinding {
  /**
   * The tree's top view and the same object getRoot returns; bind gets it by casting the view it
   * was given, so the layout's root must be a FrameLayout.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final PvZoomPanImageView image;

  @NonNull
  public final View imageOverlay;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView textPanAndZoomHint;

  @NonNull
  public final PvDeviceFrameLayout device;

  @NonNull
  public final PvProxyFrameLayout lockStyleContainer;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final Slider sliderOpacity;

  @NonNull
  public final Button buttonColorsWhite;

  @NonNull
  public final Button buttonColorsBlack;

  @NonNull
  public final Button buttonToggleParallax;

  @NonNull
  public final Button buttonToggleLogo;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final ImageButton buttonTogglePreview;

  /**
   * Stores the given views without any checks of its own, so the non-null guarantee rests on bind,
   * or on any other caller passing real views.
   */
  public ActivityCustomImageLockStyleBinding(@NonNull FrameLayout rootView,
      @NonNull PvZoomPanImageView image, @NonNull View imageOverlay,
      @NonNull AppBarLayout appBarLayout, @NonNull Toolbar toolbar,
      @NonNull TextView textPanAndZoomHint, @NonNull PvDeviceFrameLayout device,
      @NonNull PvProxyFrameLayout lockStyleContainer, @NonNull LinearLayout bottomPanel,
      @NonNull Slider sliderOpacity, @NonNull Button buttonColorsWhite,
      @NonNull Button buttonColorsBlack, @NonNull Button buttonToggleParallax,
      @NonNull Button buttonToggleLogo, @NonNull Button buttonSave, @NonNull Button buttonClose,
      @NonNull ImageButton buttonTogglePreview) {
    this.rootView = rootView;
    this.image = image;
    this.imageOverlay = imageOverlay;
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
    this.textPanAndZoomHint = textPanAndZoomHint;
    this.device = device;
    this.lockStyleContainer = lockStyleContainer;
    this.bottomPanel = bottomPanel;
    this.sliderOpacity = sliderOpacity;
    this.buttonColorsWhite = buttonColorsWhite;
    this.buttonColorsBlack = buttonColorsBlack;
    this.buttonToggleParallax = buttonToggleParallax;
    this.buttonToggleLogo = buttonToggleLogo;
    this.buttonSave = buttonSave;
    this.buttonClose = buttonClose;
    this.buttonTogglePreview = buttonTogglePreview;
  }

  /**
   * Meets ViewBinding with the narrower FrameLayout type, so callers can use FrameLayout methods
   * without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomImageLockStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // Form for a tree with no parent; with a null parent the inflater has no container to build
    // the root's layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomImageLockStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attach even when attachToParent is true, so the inflater returns the new
    // layout root rather than the parent; the parent is still used to build the root's layout
    // params.
    View root = inflater.inflate(R.layout.activity_custom_image_lock_style, parent, false);
    // Attaching is done by hand here, so parent must be non-null whenever attachToParent is true,
    // or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing view throws with the root already added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCustomImageLockStyleBinding bind(@NonNull View rootView) {
    // Set before each lookup so that after a break it still holds the ID of the view that was not
    // found.
    int id;
    // The labeled block is the single exit for every failed lookup: a break skips the constructor
    // call and falls through to the error path below.
    missingId: {
      id = R.id.image;
      // Lookups run in field order and stop at the first miss; if both image and buttonSave are
      // absent, the error names image.
      PvZoomPanImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.imageOverlay;
      View imageOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageOverlay == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.textPanAndZoomHint;
      TextView textPanAndZoomHint = ViewBindings.findChildViewById(rootView, id);
      if (textPanAndZoomHint == null) {
        break missingId;
      }

      id = R.id.device;
      PvDeviceFrameLayout device = ViewBindings.findChildViewById(rootView, id);
      if (device == null) {
        break missingId;
      }

      id = R.id.lockStyleContainer;
      PvProxyFrameLayout lockStyleContainer = ViewBindings.findChildViewById(rootView, id);
      if (lockStyleContainer == null) {
        break missingId;
      }

      id = R.id.bottomPanel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.sliderOpacity;
      Slider sliderOpacity = ViewBindings.findChildViewById(rootView, id);
      if (sliderOpacity == null) {
        break missingId;
      }

      id = R.id.buttonColorsWhite;
      Button buttonColorsWhite = ViewBindings.findChildViewById(rootView, id);
      if (buttonColorsWhite == null) {
        break missingId;
      }

      id = R.id.buttonColorsBlack;
      Button buttonColorsBlack = ViewBindings.findChildViewById(rootView, id);
      if (buttonColorsBlack == null) {
        break missingId;
      }

      id = R.id.buttonToggleParallax;
      Button buttonToggleParallax = ViewBindings.findChildViewById(rootView, id);
      if (buttonToggleParallax == null) {
        break missingId;
      }

      id = R.id.buttonToggleLogo;
      Button buttonToggleLogo = ViewBindings.findChildViewById(rootView, id);
      if (buttonToggleLogo == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonTogglePreview;
      ImageButton buttonTogglePreview = ViewBindings.findChildViewById(rootView, id);
      if (buttonTogglePreview == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; if the root is another view type, the
      // cast throws ClassCastException instead of the missing-view error.
      return new ActivityCustomImageLockStyleBinding((FrameLayout) rootView, image, imageOverlay,
          appBarLayout, toolbar, textPanAndZoomHint, device, lockStyleContainer, bottomPanel,
          sliderOpacity, buttonColorsWhite, buttonColorsBlack, buttonToggleParallax,
          buttonToggleLogo, buttonSave, buttonClose, buttonTogglePreview);
    }
    // getResourceName turns the numeric ID into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException instead of producing a binding with null
    // fields, which keeps the @NonNull promise on every field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
