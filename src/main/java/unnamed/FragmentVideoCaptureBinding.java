package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentVideoCaptureBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button buttonStopCapture;

  @NonNull
  public final LinearLayout videoTimeContainer;

  @NonNull
  public final Button buttonCapture;

  @NonNull
  public final SwitchCompat buttonCameraSwitch;

  @NonNull
  public final Button buttonVideoSettings;

  @NonNull
  public final LinearLayout lastVideoContainer;

  @NonNull
  public final TextView videoTime;

  @NonNull
  public final LinearLayout permissionRequiredContainer;

  @NonNull
  public final Button buttonFlashOn;

  @NonNull
  public final Button buttonFlashOff;

  @NonNull
  public final Button buttonResolutionSd;

  @NonNull
  public final Button buttonResolutionHd;

  @NonNull
  public final Button buttonResolutionFhd;

  @NonNull
  public final Button buttonResolutionUhd;

  @NonNull
  public final TextView textFlash;

  @NonNull
  public final TextView textResolution;

  @NonNull
  public final ProgressBar progressImport;

  @NonNull
  public final ImageView lastVideoThumbnail;

  @NonNull
  public final View cameraPreview;

  @NonNull
  public final LinearLayout videoSettingsContainer;

  @NonNull
  public final View videoSettingsOverlay;

  public FragmentVideoCaptureBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonStopCapture, @NonNull LinearLayout videoTimeContainer,
      @NonNull Button buttonCapture, @NonNull SwitchCompat buttonCameraSwitch,
      @NonNull Button buttonVideoSettings, @NonNull LinearLayout lastVideoContainer,
      @NonNull TextView videoTime, @NonNull LinearLayout permissionRequiredContainer,
      @NonNull Button buttonFlashOn, @NonNull Button buttonFlashOff,
      @NonNull Button buttonResolutionSd, @NonNull Button buttonResolutionHd,
      @NonNull Button buttonResolutionFhd, @NonNull Button buttonResolutionUhd,
      @NonNull TextView textFlash, @NonNull TextView textResolution,
      @NonNull ProgressBar progressImport, @NonNull ImageView lastVideoThumbnail,
      @NonNull View cameraPreview, @NonNull LinearLayout videoSettingsContainer,
      @NonNull View videoSettingsOverlay) {
    this.rootView = rootView;
    this.buttonStopCapture = buttonStopCapture;
    this.videoTimeContainer = videoTimeContainer;
    this.buttonCapture = buttonCapture;
    this.buttonCameraSwitch = buttonCameraSwitch;
    this.buttonVideoSettings = buttonVideoSettings;
    this.lastVideoContainer = lastVideoContainer;
    this.videoTime = videoTime;
    this.permissionRequiredContainer = permissionRequiredContainer;
    this.buttonFlashOn = buttonFlashOn;
    this.buttonFlashOff = buttonFlashOff;
    this.buttonResolutionSd = buttonResolutionSd;
    this.buttonResolutionHd = buttonResolutionHd;
    this.buttonResolutionFhd = buttonResolutionFhd;
    this.buttonResolutionUhd = buttonResolutionUhd;
    this.textFlash = textFlash;
    this.textResolution = textResolution;
    this.progressImport = progressImport;
    this.lastVideoThumbnail = lastVideoThumbnail;
    this.cameraPreview = cameraPreview;
    this.videoSettingsContainer = videoSettingsContainer;
    this.videoSettingsOverlay = videoSettingsOverlay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoCaptureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buttonStopCapture;
      Button buttonStopCapture = ViewBindings.findChildViewById(rootView, id);
      if (buttonStopCapture == null) {
        break missingId;
      }

      id = R.id.videoTimeContainer;
      LinearLayout videoTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoTimeContainer == null) {
        break missingId;
      }

      id = R.id.buttonCapture;
      Button buttonCapture = ViewBindings.findChildViewById(rootView, id);
      if (buttonCapture == null) {
        break missingId;
      }

      id = R.id.buttonCameraSwitch;
      SwitchCompat buttonCameraSwitch = ViewBindings.findChildViewById(rootView, id);
      if (buttonCameraSwitch == null) {
        break missingId;
      }

      id = R.id.buttonVideoSettings;
      Button buttonVideoSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonVideoSettings == null) {
        break missingId;
      }

      id = R.id.lastVideoContainer;
      LinearLayout lastVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (lastVideoContainer == null) {
        break missingId;
      }

      id = R.id.videoTime;
      TextView videoTime = ViewBindings.findChildViewById(rootView, id);
      if (videoTime == null) {
        break missingId;
      }

      id = R.id.permissionRequiredContainer;
      LinearLayout permissionRequiredContainer = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequiredContainer == null) {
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

      id = R.id.buttonResolutionSd;
      Button buttonResolutionSd = ViewBindings.findChildViewById(rootView, id);
      if (buttonResolutionSd == null) {
        break missingId;
      }

      id = R.id.buttonResolutionHd;
      Button buttonResolutionHd = ViewBindings.findChildViewById(rootView, id);
      if (buttonResolutionHd == null) {
        break missingId;
      }

      id = R.id.buttonResolutionFhd;
      Button buttonResolutionFhd = ViewBindings.findChildViewById(rootView, id);
      if (buttonResolutionFhd == null) {
        break missingId;
      }

      id = R.id.buttonResolutionUhd;
      Button buttonResolutionUhd = ViewBindings.findChildViewById(rootView, id);
      if (buttonResolutionUhd == null) {
        break missingId;
      }

      id = R.id.textFlash;
      TextView textFlash = ViewBindings.findChildViewById(rootView, id);
      if (textFlash == null) {
        break missingId;
      }

      id = R.id.textResolution;
      TextView textResolution = ViewBindings.findChildViewById(rootView, id);
      if (textResolution == null) {
        break missingId;
      }

      id = R.id.progressImport;
      ProgressBar progressImport = ViewBindings.findChildViewById(rootView, id);
      if (progressImport == null) {
        break missingId;
      }

      id = R.id.lastVideoThumbnail;
      ImageView lastVideoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (lastVideoThumbnail == null) {
        break missingId;
      }

      id = R.id.cameraPreview;
      View cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.videoSettingsContainer;
      LinearLayout videoSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoSettingsContainer == null) {
        break missingId;
      }

      id = R.id.videoSettingsOverlay;
      View videoSettingsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (videoSettingsOverlay == null) {
        break missingId;
      }

      return new FragmentVideoCaptureBinding((LinearLayout) rootView, buttonStopCapture,
          videoTimeContainer, buttonCapture, buttonCameraSwitch, buttonVideoSettings,
          lastVideoContainer, videoTime, permissionRequiredContainer, buttonFlashOn, buttonFlashOff,
          buttonResolutionSd, buttonResolutionHd, buttonResolutionFhd, buttonResolutionUhd,
          textFlash, textResolution, progressImport, lastVideoThumbnail, cameraPreview,
          videoSettingsContainer, videoSettingsOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
