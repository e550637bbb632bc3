/*
 * Holds the views of a live photo page under a FrameLayout root: a still image, a media3
 * PlayerView, a touch overlay, a loading spinner, and an error container with its text. inflate
 * builds the layout from live_photo_page and passes the root to bind. bind fetches the six
 * children by id in field order and throws if any is absent, so a binding returned by bind has
 * every field set.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LivePhotoPageBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final PlayerView videoPlayer;

  /**
   * touchOverlay is typed as a plain View, so the layout may give it any view class.
   */
  @NonNull
  public final View touchOverlay;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final LinearLayout playerErrorContainer;

  @NonNull
  public final TextView playerErrorText;

  public LivePhotoPageBinding(@NonNull FrameLayout rootView, @NonNull ImageView image,
      @NonNull PlayerView videoPlayer, @NonNull View touchOverlay,
      @NonNull ProgressBar progressLoading, @NonNull LinearLayout playerErrorContainer,
      @NonNull TextView playerErrorText) {
    this.rootView = rootView;
    this.image = image;
    this.videoPlayer = videoPlayer;
    this.touchOverlay = touchOverlay;
    this.progressLoading = progressLoading;
    this.playerErrorContainer = playerErrorContainer;
    this.playerErrorText = playerErrorText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LivePhotoPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LivePhotoPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root its layout params. Attachment is left to addView below, so
    // bind receives the inflated root itself rather than the parent.
    View root = inflater.inflate(R.layout.live_photo_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LivePhotoPageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.videoPlayer;
      // findChildViewById returns the declared type through an unchecked generic, so a layout view
      // of another class fails here with a ClassCastException instead of returning null.
      PlayerView videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      id = R.id.touchOverlay;
      View touchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (touchOverlay == null) {
        break missingId;
      }

      id = R.id.progressLoading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.playerErrorContainer;
      LinearLayout playerErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerErrorContainer == null) {
        break missingId;
      }

      id = R.id.playerErrorText;
      TextView playerErrorText = ViewBindings.findChildViewById(rootView, id);
      if (playerErrorText == null) {
        break missingId;
      }

      return new LivePhotoPageBinding((FrameLayout) rootView, image, videoPlayer, touchOverlay,
          progressLoading, playerErrorContainer, playerErrorText);
    }
    // For example, a layout without playerErrorText passes the first five lookups and ends here
    // with id set to R.id.playerErrorText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
