/*
 * Gives typed access to the views of the fragment_video_capture layout: a CameraX PreviewView,
 * capture and navigation buttons, and a settings panel of flash and resolution buttons. Either
 * inflate overload builds the tree and passes it to bind. bind walks twenty-three ids in
 * declaration order and hands the found views to the constructor. The first id that resolves to
 * nothing stops the walk, and its resource name is thrown in a NullPointerException, so a built
 * binding always has all of its views. The root is a FrameLayout and is exposed through getRoot.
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

public final class FragmentVideoCaptureBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Bound as a PreviewView, so the layout must declare this id with that class or a subclass, or
   * bind's assignment fails with ClassCastException.
   */
  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonVideoSettings;

  @NonNull
  public final ImageButton buttonCameraSwitch;

  @NonNull
  public final LinearLayout videoTimeContainer;

  @NonNull
  public final TextView videoTime;

  @NonNull
  public final LinearLayout permissionRequiredContainer;

  @NonNull
  public final Button buttonGrantPermission;

  @NonNull
  public final LinearLayout lastVideoContainer;

  @NonNull
  public final ImageView lastVideoThumbnail;

  @NonNull
  public final Button buttonCapture;

  @NonNull
  public final Button buttonStopCapture;

  @NonNull
  public final ProgressBar progressImport;

  @NonNull
  public final View videoSettingsOverlay;

  @NonNull
  public final LinearLayout videoSettingsContainer;

  @NonNull
  public final TextView textFlash;

  @NonNull
  public final Button buttonFlashOn;

  @NonNull
  public final Button buttonFlashOff;

  @NonNull
  public final TextView textResolution;

  @NonNull
  public final Button buttonResolutionSd;

  @NonNull
  public final Button buttonResolutionHd;

  @NonNull
  public final Button buttonResolutionFhd;

  @NonNull
  public final Button buttonResolutionUhd;

  /**
   * Only assigns fields and does no validation. Correct, non-null views are guaranteed only when
   * the instance comes from bind.
   */
  public FragmentVideoCaptureBinding(@NonNull FrameLayout rootView,
      @NonNull PreviewView cameraPreview, @NonNull Button buttonBack,
      @NonNull Button buttonVideoSettings, @NonNull ImageButton buttonCameraSwitch,
      @NonNull LinearLayout videoTimeContainer, @NonNull TextView videoTime,
      @NonNull LinearLayout permissionRequiredContainer, @NonNull Button buttonGrantPermission,
      @NonNull LinearLayout lastVideoContainer, @NonNull ImageView lastVideoThumbnail,
      @NonNull Button buttonCapture, @NonNull Button buttonStopCapture,
      @NonNull ProgressBar progressImport, @NonNull View videoSettingsOverlay,
      @NonNull LinearLayout videoSettingsContainer, @NonNull TextView textFlash,
      @NonNull Button buttonFlashOn, @NonNull Button buttonFlashOff,
      @NonNull TextView textResolution, @NonNull Button buttonResolutionSd,
      @NonNull Button buttonResolutionHd, @NonNull Button buttonResolutionFhd,
      @NonNull Button buttonResolutionUhd) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
    this.buttonBack = buttonBack;
    this.buttonVideoSettings = buttonVideoSettings;
    this.buttonCameraSwitch = buttonCameraSwitch;
    this.videoTimeContainer = videoTimeContainer;
    this.videoTime = videoTime;
    this.permissionRequiredContainer = permissionRequiredContainer;
    this.buttonGrantPermission = buttonGrantPermission;
    this.lastVideoContainer = lastVideoContainer;
    this.lastVideoThumbnail = lastVideoThumbnail;
    this.buttonCapture = buttonCapture;
    this.buttonStopCapture = buttonStopCapture;
    this.progressImport = progressImport;
    this.videoSettingsOverlay = videoSettingsOverlay;
    this.videoSettingsContainer = videoSettingsContainer;
    this.textFlash = textFlash;
    this.buttonFlashOn = buttonFlashOn;
    this.buttonFlashOff = buttonFlashOff;
    this.textResolution = textResolution;
    this.buttonResolutionSd = buttonResolutionSd;
    this.buttonResolutionHd = buttonResolutionHd;
    this.buttonResolutionFhd = buttonResolutionFhd;
    this.buttonResolutionUhd = buttonResolutionUhd;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the root is returned detached and without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout params. Attaching is
    // left to the explicit addView, which throws NullPointerException if attachToParent is true
    // and parent is null.
    View root = inflater.inflate(R.layout.fragment_video_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoCaptureBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the throw after it can read the id of the lookup that
    // failed.
    int id;
    // Any break leaves this block before the return, so the code after it runs only when a view is
    // missing.
    missingId: {
      id = R.id.cameraPreview;
      // findChildViewById looks through the root's descendants and returns null for an unknown id.
      // The generic result is cast to PreviewView on assignment.
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonVideoSettings;
      Button buttonVideoSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonVideoSettings == null) {
        break missingId;
      }

      id = R.id.buttonCameraSwitch;
      ImageButton buttonCameraSwitch = ViewBindings.findChildViewById(rootView, id);
      if (buttonCameraSwitch == null) {
        break missingId;
      }

      id = R.id.videoTimeContainer;
      LinearLayout videoTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoTimeContainer == null) {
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

      id = R.id.buttonGrantPermission;
      Button buttonGrantPermission = ViewBindings.findChildViewById(rootView, id);
      if (buttonGrantPermission == null) {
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

      id = R.id.buttonCapture;
      Button buttonCapture = ViewBindings.findChildViewById(rootView, id);
      if (buttonCapture == null) {
        break missingId;
      }

      id = R.id.buttonStopCapture;
      Button buttonStopCapture = ViewBindings.findChildViewById(rootView, id);
      if (buttonStopCapture == null) {
        break missingId;
      }

      id = R.id.progressImport;
      ProgressBar progressImport = ViewBindings.findChildViewById(rootView, id);
      if (progressImport == null) {
        break missingId;
      }

      id = R.id.videoSettingsOverlay;
      // Any view class satisfies this lookup, because the target type is View.
      View videoSettingsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (videoSettingsOverlay == null) {
        break missingId;
      }

      id = R.id.videoSettingsContainer;
      LinearLayout videoSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoSettingsContainer == null) {
        break missingId;
      }

      id = R.id.textFlash;
      TextView textFlash = ViewBindings.findChildViewById(rootView, id);
      if (textFlash == null) {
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

      id = R.id.textResolution;
      TextView textResolution = ViewBindings.findChildViewById(rootView, id);
      if (textResolution == null) {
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

      // Runs only when all twenty-three lookups have succeeded. The cast assumes the layout's root
      // is a FrameLayout.
      return new FragmentVideoCaptureBinding((FrameLayout) rootView, cameraPreview, buttonBack,
          buttonVideoSettings, buttonCameraSwitch, videoTimeContainer, videoTime,
          permissionRequiredContainer, buttonGrantPermission, lastVideoContainer,
          lastVideoThumbnail, buttonCapture, buttonStopCapture, progressImport,
          videoSettingsOverlay, videoSettingsContainer, textFlash, buttonFlashOn, buttonFlashOff,
          textResolution, buttonResolutionSd, buttonResolutionHd, buttonResolutionFhd,
          buttonResolutionUhd);
    }
    // Turns the numeric id into its package:id/entry name for the message. It throws
    // Resources.NotFoundException if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    // The message reports only the first missing view in lookup order. For example, if buttonBack
    // and buttonResolutionUhd are both absent, only buttonBack is named.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
