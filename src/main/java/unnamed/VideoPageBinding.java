/*
 * Gives typed access to the views of the video_page layout. inflate builds the layout and passes
 * its root to bind. bind looks up each of the 21 required child views by id in a fixed order. At
 * the first one that is absent, it throws with that id's resource name instead of returning a
 * partial binding. Callers then reach the root through getRoot and each child through a public
 * final field, set once by the constructor.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.gallery.mediaviewer.view.PvPlayerControlOverlayView;

/**
 * Implements ViewBinding so generic code can take any binding and ask it for its root.
 */
public final class VideoPageBinding implements ViewBinding {
  /**
   * Also what getRoot returns; bind casts the given root to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final PlayerView videoPlayer;

  @NonNull
  public final ImageView image;

  /**
   * Typed as its own class so callers can use its methods without a cast; bind fails with
   * ClassCastException if the view under this id is of another class.
   */
  @NonNull
  public final PvPlayerControlOverlayView touchOverlay;

  @NonNull
  public final ImageView thumbnailPreviewImage;

  @NonNull
  public final LinearLayout thumbnailPreviewCard;

  @NonNull
  public final TextView thumbnailPreviewTimestamp;

  @NonNull
  public final TextView speedFeedback;

  @NonNull
  public final TextView skipBackText;

  @NonNull
  public final TextView skipForwardText;

  /**
   * A plain Button, separate from the ImageButton buttonPlayPause below; each has its own id and
   * each must be present.
   */
  @NonNull
  public final Button buttonPlay;

  @NonNull
  public final LinearLayout playerControls;

  @NonNull
  public final Button skipBackButton;

  @NonNull
  public final ImageButton buttonPlayPause;

  @NonNull
  public final Button skipForwardButton;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final TextView remainingTime;

  @NonNull
  public final ImageButton muteButton;

  @NonNull
  public final Button moreButton;

  @NonNull
  public final LinearLayout playerErrorContainer;

  @NonNull
  public final TextView errorText;

  public VideoPageBinding(@NonNull ConstraintLayout rootView, @NonNull PlayerView videoPlayer,
      @NonNull ImageView image, @NonNull PvPlayerControlOverlayView touchOverlay,
      @NonNull ImageView thumbnailPreviewImage, @NonNull LinearLayout thumbnailPreviewCard,
      @NonNull TextView thumbnailPreviewTimestamp, @NonNull TextView speedFeedback,
      @NonNull TextView skipBackText, @NonNull TextView skipForwardText, @NonNull Button buttonPlay,
      @NonNull LinearLayout playerControls, @NonNull Button skipBackButton,
      @NonNull ImageButton buttonPlayPause, @NonNull Button skipForwardButton,
      @NonNull SeekBar seekBar, @NonNull TextView currentTime, @NonNull TextView remainingTime,
      @NonNull ImageButton muteButton, @NonNull Button moreButton,
      @NonNull LinearLayout playerErrorContainer, @NonNull TextView errorText) {
    this.rootView = rootView;
    this.videoPlayer = videoPlayer;
    this.image = image;
    this.touchOverlay = touchOverlay;
    this.thumbnailPreviewImage = thumbnailPreviewImage;
    this.thumbnailPreviewCard = thumbnailPreviewCard;
    this.thumbnailPreviewTimestamp = thumbnailPreviewTimestamp;
    this.speedFeedback = speedFeedback;
    this.skipBackText = skipBackText;
    this.skipForwardText = skipForwardText;
    this.buttonPlay = buttonPlay;
    this.playerControls = playerControls;
    this.skipBackButton = skipBackButton;
    this.buttonPlayPause = buttonPlayPause;
    this.skipForwardButton = skipForwardButton;
    this.seekBar = seekBar;
    this.currentTime = currentTime;
    this.remainingTime = remainingTime;
    this.muteButton = muteButton;
    this.moreButton = moreButton;
    this.playerErrorContainer = playerErrorContainer;
    this.errorText = errorText;
  }

  /**
   * Narrows ViewBinding's return type to ConstraintLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes have no parent to be resolved
   * against.
   */
  @NonNull
  public static VideoPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the parent, if any, only supplies layout params, and the root
    // is added by hand when attachToParent is true. A null parent with attachToParent true throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.video_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPageBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after a break it still holds the id of the view
    // that was not found.
    int id;
    // The labelled block works as a jump: each null lookup breaks to the throw after it, so
    // reaching the return means all 21 views were found.
    missingId: {
      id = R.id.videoPlayer;
      // findChildViewById searches the root's descendants but not the root itself, and yields null
      // if the root is not a ViewGroup. Its result is cast to the declared type on assignment.
      PlayerView videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.touchOverlay;
      PvPlayerControlOverlayView touchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (touchOverlay == null) {
        break missingId;
      }

      id = R.id.thumbnailPreviewImage;
      ImageView thumbnailPreviewImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailPreviewImage == null) {
        break missingId;
      }

      id = R.id.thumbnailPreviewCard;
      LinearLayout thumbnailPreviewCard = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailPreviewCard == null) {
        break missingId;
      }

      id = R.id.thumbnailPreviewTimestamp;
      TextView thumbnailPreviewTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailPreviewTimestamp == null) {
        break missingId;
      }

      id = R.id.speedFeedback;
      TextView speedFeedback = ViewBindings.findChildViewById(rootView, id);
      if (speedFeedback == null) {
        break missingId;
      }

      id = R.id.skipBackText;
      TextView skipBackText = ViewBindings.findChildViewById(rootView, id);
      if (skipBackText == null) {
        break missingId;
      }

      id = R.id.skipForwardText;
      TextView skipForwardText = ViewBindings.findChildViewById(rootView, id);
      if (skipForwardText == null) {
        break missingId;
      }

      id = R.id.buttonPlay;
      Button buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.playerControls;
      LinearLayout playerControls = ViewBindings.findChildViewById(rootView, id);
      if (playerControls == null) {
        break missingId;
      }

      id = R.id.skipBackButton;
      Button skipBackButton = ViewBindings.findChildViewById(rootView, id);
      if (skipBackButton == null) {
        break missingId;
      }

      id = R.id.buttonPlayPause;
      ImageButton buttonPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlayPause == null) {
        break missingId;
      }

      id = R.id.skipForwardButton;
      Button skipForwardButton = ViewBindings.findChildViewById(rootView, id);
      if (skipForwardButton == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.currentTime;
      TextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.remainingTime;
      TextView remainingTime = ViewBindings.findChildViewById(rootView, id);
      if (remainingTime == null) {
        break missingId;
      }

      id = R.id.muteButton;
      ImageButton muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.moreButton;
      Button moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.playerErrorContainer;
      LinearLayout playerErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerErrorContainer == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is handed a root that is not a
      // ConstraintLayout.
      return new VideoPageBinding((ConstraintLayout) rootView, videoPlayer, image, touchOverlay,
          thumbnailPreviewImage, thumbnailPreviewCard, thumbnailPreviewTimestamp, speedFeedback,
          skipBackText, skipForwardText, buttonPlay, playerControls, skipBackButton,
          buttonPlayPause, skipForwardButton, seekBar, currentTime, remainingTime, muteButton,
          moreButton, playerErrorContainer, errorText);
    }
    // getResourceName maps the int back to its full package:id/name form, for example one ending
    // in id/seekBar, so the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers write no try block; a layout lacking one of these ids
    // fails here at bind time rather than at first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
