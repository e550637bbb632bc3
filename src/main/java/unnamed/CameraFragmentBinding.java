/*
 * Holds direct references to the views of the camera_fragment layout so screen code can reach each
 * control without its own lookups. A caller can inflate, which builds the view tree and then hands
 * it to bind, or call bind on a tree it already has. bind finds all thirty-three required children
 * by id and only then builds the holder. A single absent child makes bind throw before any
 * instance exists, so an instance made by bind has every field set.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.imports.photo.PvCameraOverlay;

public final class CameraFragmentBinding implements ViewBinding {
  /**
   * The top of the tree, which is the view bind received, cast to FrameLayout. getRoot returns
   * this same reference.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final PreviewView cameraPreview;

  /**
   * Typed as PvCameraOverlay. bind casts whatever view carries this id to that class, so a layout
   * that puts another view class under the id fails with ClassCastException rather than with the
   * missing-view error.
   */
  @NonNull
  public final PvCameraOverlay cameraController;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonCameraSettings;

  /**
   * An ImageButton, unlike the other buttons here. ImageButton derives from ImageView, not Button,
   * so it has no text to set.
   */
  @NonNull
  public final ImageButton buttonCameraSwitch;

  @NonNull
  public final LinearLayout permissionRequiredContainer;

  @NonNull
  public final LinearLayout cameraTimerContainer;

  @NonNull
  public final TextView countdownText;

  @NonNull
  public final ProgressBar timerProgress;

  @NonNull
  public final Button buttonTimerStop;

  @NonNull
  public final FrameLayout cameraZoomToggle;

  /**
   * Declared as a plain View, so only View methods are available without a cast. The same holds
   * for cameraSettingsOverlay.
   */
  @NonNull
  public final View zoomIndicator;

  @NonNull
  public final Button buttonZoom1;

  @NonNull
  public final Button buttonZoom2;

  @NonNull
  public final LinearLayout lastVideoContainer;

  @NonNull
  public final ImageView lastVideoThumbnail;

  @NonNull
  public final Button buttonLastVideo;

  @NonNull
  public final Button buttonCapture;

  @NonNull
  public final ProgressBar progressImport;

  @NonNull
  public final View cameraSettingsOverlay;

  @NonNull
  public final LinearLayout cameraSettingsContainer;

  @NonNull
  public final TextView flashLabel;

  @NonNull
  public final Button buttonFlashAuto;

  @NonNull
  public final Button buttonFlashOn;

  @NonNull
  public final Button buttonFlashOff;

  @NonNull
  public final TextView timerLabel;

  @NonNull
  public final Button buttonTimerOff;

  @NonNull
  public final Button buttonTimer3;

  @NonNull
  public final Button buttonTimer10;

  @NonNull
  public final TextView ratioLabel;

  @NonNull
  public final Button buttonRatio4x3;

  @NonNull
  public final Button buttonRatio1x1;

  @NonNull
  public final Button buttonRatio16x9;

  public CameraFragmentBinding(@NonNull FrameLayout rootView, @NonNull PreviewView cameraPreview,
      @NonNull PvCameraOverlay cameraController, @NonNull Button buttonBack,
      @NonNull Button buttonCameraSettings, @NonNull ImageButton buttonCameraSwitch,
      @NonNull LinearLayout permissionRequiredContainer, @NonNull LinearLayout cameraTimerContainer,
      @NonNull TextView countdownText, @NonNull ProgressBar timerProgress,
      @NonNull Button buttonTimerStop, @NonNull FrameLayout cameraZoomToggle,
      @NonNull View zoomIndicator, @NonNull Button buttonZoom1, @NonNull Button buttonZoom2,
      @NonNull LinearLayout lastVideoContainer, @NonNull ImageView lastVideoThumbnail,
      @NonNull Button buttonLastVideo, @NonNull Button buttonCapture,
      @NonNull ProgressBar progressImport, @NonNull View cameraSettingsOverlay,
      @NonNull LinearLayout cameraSettingsContainer, @NonNull TextView flashLabel,
      @NonNull Button buttonFlashAuto, @NonNull Button buttonFlashOn,
      @NonNull Button buttonFlashOff, @NonNull TextView timerLabel, @NonNull Button buttonTimerOff,
      @NonNull Button buttonTimer3, @NonNull Button buttonTimer10, @NonNull TextView ratioLabel,
      @NonNull Button buttonRatio4x3, @NonNull Button buttonRatio1x1,
      @NonNull Button buttonRatio16x9) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
    this.cameraController = cameraController;
    this.buttonBack = buttonBack;
    this.buttonCameraSettings = buttonCameraSettings;
    this.buttonCameraSwitch = buttonCameraSwitch;
    this.permissionRequiredContainer = permissionRequiredContainer;
    this.cameraTimerContainer = cameraTimerContainer;
    this.countdownText = countdownText;
    this.timerProgress = timerProgress;
    this.buttonTimerStop = buttonTimerStop;
    this.cameraZoomToggle = cameraZoomToggle;
    this.zoomIndicator = zoomIndicator;
    this.buttonZoom1 = buttonZoom1;
    this.buttonZoom2 = buttonZoom2;
    this.lastVideoContainer = lastVideoContainer;
    this.lastVideoThumbnail = lastVideoThumbnail;
    this.buttonLastVideo = buttonLastVideo;
    this.buttonCapture = buttonCapture;
    this.progressImport = progressImport;
    this.cameraSettingsOverlay = cameraSettingsOverlay;
    this.cameraSettingsContainer = cameraSettingsContainer;
    this.flashLabel = flashLabel;
    this.buttonFlashAuto = buttonFlashAuto;
    this.buttonFlashOn = buttonFlashOn;
    this.buttonFlashOff = buttonFlashOff;
    this.timerLabel = timerLabel;
    this.buttonTimerOff = buttonTimerOff;
    this.buttonTimer3 = buttonTimer3;
    this.buttonTimer10 = buttonTimer10;
    this.ratioLabel = ratioLabel;
    this.buttonRatio4x3 = buttonRatio4x3;
    this.buttonRatio1x1 = buttonRatio1x1;
    this.buttonRatio16x9 = buttonRatio16x9;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout itself, which narrows the View return of ViewBinding.getRoot so
    // callers need no cast.
    return rootView;
  }

  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so LayoutInflater has nothing to build layout params from, and the root's
    // own layout width and height attributes are dropped. Use the three-argument form with a
    // parent to keep them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. With true, inflate would return the parent instead
    // of the new root, and bind would then search the wrong tree. The parent is still passed so
    // the root gets layout params that fit it.
    View root = inflater.inflate(R.layout.camera_fragment, parent, false);
    if (attachToParent) {
      // Adds the root by hand when asked. Passing attachToParent true with a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    // bind runs even on a freshly inflated tree, so a layout that lacks any required id fails at
    // inflate time, not later when a field is first used.
    return bind(root);
  }

  @NonNull
  public static CameraFragmentBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. When the block is left early, it names the view that
    // was absent.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path below, and only
    // reaching the end builds the binding. Checks run in field order, so if both buttonZoom2 and
    // buttonCapture are absent, the message names buttonZoom2.
    missingId: {
      id = R.id.cameraPreview;
      // The assignment casts the found view to PreviewView. A null result means no view under
      // rootView has this id.
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.cameraController;
      PvCameraOverlay cameraController = ViewBindings.findChildViewById(rootView, id);
      if (cameraController == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonCameraSettings;
      Button buttonCameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonCameraSettings == null) {
        break missingId;
      }

      id = R.id.buttonCameraSwitch;
      ImageButton buttonCameraSwitch = ViewBindings.findChildViewById(rootView, id);
      if (buttonCameraSwitch == null) {
        break missingId;
      }

      id = R.id.permissionRequiredContainer;
      LinearLayout permissionRequiredContainer = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequiredContainer == null) {
        break missingId;
      }

      id = R.id.cameraTimerContainer;
      LinearLayout cameraTimerContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraTimerContainer == null) {
        break missingId;
      }

      id = R.id.countdownText;
      TextView countdownText = ViewBindings.findChildViewById(rootView, id);
      if (countdownText == null) {
        break missingId;
      }

      id = R.id.timerProgress;
      ProgressBar timerProgress = ViewBindings.findChildViewById(rootView, id);
      if (timerProgress == null) {
        break missingId;
      }

      id = R.id.buttonTimerStop;
      Button buttonTimerStop = ViewBindings.findChildViewById(rootView, id);
      if (buttonTimerStop == null) {
        break missingId;
      }

      id = R.id.cameraZoomToggle;
      FrameLayout cameraZoomToggle = ViewBindings.findChildViewById(rootView, id);
      if (cameraZoomToggle == null) {
        break missingId;
      }

      id = R.id.zoomIndicator;
      View zoomIndicator = ViewBindings.findChildViewById(rootView, id);
      if (zoomIndicator == null) {
        break missingId;
      }

      id = R.id.buttonZoom1;
      Button buttonZoom1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonZoom1 == null) {
        break missingId;
      }

      id = R.id.buttonZoom2;
      Button buttonZoom2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonZoom2 == null) {
        break missingId;
      }

      id = R.id.lastVideoContainer;
      LinearLayout lastVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (lastVideoContainer == null) {
        break missingId;
      }

      id = R.id.lastVideoThumbnail;
      ImageView lastVideoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (lastVideoThumbnail == null) {
        break missingId;
      }

      id = R.id.buttonLastVideo;
      Button buttonLastVideo = ViewBindings.findChildViewById(rootView, id);
      if (buttonLastVideo == null) {
        break missingId;
      }

      id = R.id.buttonCapture;
      Button buttonCapture = ViewBindings.findChildViewById(rootView, id);
      if (buttonCapture == null) {
        break missingId;
      }

      id = R.id.progressImport;
      ProgressBar progressImport = ViewBindings.findChildViewById(rootView, id);
      if (progressImport == null) {
        break missingId;
      }

      id = R.id.cameraSettingsOverlay;
      View cameraSettingsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsOverlay == null) {
        break missingId;
      }

      id = R.id.cameraSettingsContainer;
      LinearLayout cameraSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsContainer == null) {
        break missingId;
      }

      id = R.id.flashLabel;
      TextView flashLabel = ViewBindings.findChildViewById(rootView, id);
      if (flashLabel == null) {
        break missingId;
      }

      id = R.id.buttonFlashAuto;
      Button buttonFlashAuto = ViewBindings.findChildViewById(rootView, id);
      if (buttonFlashAuto == null) {
        break missingId;
      }

      id = R.id.buttonFlashOn;
      Button buttonFlashOn = ViewBindings.findChildViewById(rootView, id);
      if (buttonFlashOn == null) {
        break missingId;
      }

      id = R.id.buttonFlashOff;
      Button buttonFlashOff = ViewBindings.findChildViewById(rootView, id);
      if (buttonFlashOff == null) {
        break missingId;
      }

      id = R.id.timerLabel;
      TextView timerLabel = ViewBindings.findChildViewById(rootView, id);
      if (timerLabel == null) {
        break missingId;
      }

      id = R.id.buttonTimerOff;
      Button buttonTimerOff = ViewBindings.findChildViewById(rootView, id);
      if (buttonTimerOff == null) {
        break missingId;
      }

      id = R.id.buttonTimer3;
      Button buttonTimer3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonTimer3 == null) {
        break missingId;
      }

      id = R.id.buttonTimer10;
      Button buttonTimer10 = ViewBindings.findChildViewById(rootView, id);
      if (buttonTimer10 == null) {
        break missingId;
      }

      id = R.id.ratioLabel;
      TextView ratioLabel = ViewBindings.findChildViewById(rootView, id);
      if (ratioLabel == null) {
        break missingId;
      }

      id = R.id.buttonRatio4x3;
      Button buttonRatio4x3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonRatio4x3 == null) {
        break missingId;
      }

      id = R.id.buttonRatio1x1;
      Button buttonRatio1x1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonRatio1x1 == null) {
        break missingId;
      }

      id = R.id.buttonRatio16x9;
      Button buttonRatio16x9 = ViewBindings.findChildViewById(rootView, id);
      if (buttonRatio16x9 == null) {
        break missingId;
      }

      // The cast of rootView happens only after every lookup passes. A root that is not a
      // FrameLayout throws ClassCastException here even though all children were found.
      return new CameraFragmentBinding((FrameLayout) rootView, cameraPreview, cameraController,
          buttonBack, buttonCameraSettings, buttonCameraSwitch, permissionRequiredContainer,
          cameraTimerContainer, countdownText, timerProgress, buttonTimerStop, cameraZoomToggle,
          zoomIndicator, buttonZoom1, buttonZoom2, lastVideoContainer, lastVideoThumbnail,
          buttonLastVideo, buttonCapture, progressImport, cameraSettingsOverlay,
          cameraSettingsContainer, flashLabel, buttonFlashAuto, buttonFlashOn, buttonFlashOff,
          timerLabel, buttonTimerOff, buttonTimer3, buttonTimer10, ratioLabel, buttonRatio4x3,
          buttonRatio1x1, buttonRatio16x9);
    }
    // Reached only through a break. getResourceName turns the numeric id into a package:type/entry
    // name, such as one ending in id/cameraPreview, so the message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A caller that wants to handle a missing view has to catch NullPointerException, not a
    // resources exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
