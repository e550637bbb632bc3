/*
 * Turns the media_detail layout into one object that holds its views. The inflate methods build
 * the view tree and pass its root to bind, which looks up each required child by id and either
 * wraps them all or throws, naming the first id it could not find. The root must be a FrameLayout.
 * The fields are a debug panel (ids, sync state, dates, files, a delete button) and the download
 * progress and error views, which the screen reads directly.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds fifteen final view references: the root plus fourteen children found by id. None of them
 * is ever null once built through bind.
 */
public final class MediaDetailBinding implements ViewBinding {
  /**
   * The layout's root, cast from the view given to bind; getRoot returns this same object.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout debugMenuContainer;

  @NonNull
  public final TextView debugMenuId;

  @NonNull
  public final TextView debugMenuAlbumId;

  @NonNull
  public final TextView debugMenuSyncState;

  @NonNull
  public final TextView debugMenuShared;

  @NonNull
  public final TextView debugMenuDateAdded;

  @NonNull
  public final TextView debugMenuDateCreated;

  @NonNull
  public final TextView debugMenuExistingFiles;

  @NonNull
  public final TextView debugMenuMedia;

  @NonNull
  public final Button debugMenuDeleteFiles;

  /**
   * The view under this id must be a ProgressBar, because bind assigns it to a ProgressBar
   * variable.
   */
  @NonNull
  public final ProgressBar downloadProgressContainer;

  @NonNull
  public final LinearLayout downloadErrorContainer;

  @NonNull
  public final TextView downloadStatusText;

  @NonNull
  public final Button buttonDownloadErrorAction;

  /**
   * Stores the views as given and checks none of them. bind is the path that makes sure each one
   * was found first.
   */
  public MediaDetailBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout debugMenuContainer,
      @NonNull TextView debugMenuId, @NonNull TextView debugMenuAlbumId,
      @NonNull TextView debugMenuSyncState, @NonNull TextView debugMenuShared,
      @NonNull TextView debugMenuDateAdded, @NonNull TextView debugMenuDateCreated,
      @NonNull TextView debugMenuExistingFiles, @NonNull TextView debugMenuMedia,
      @NonNull Button debugMenuDeleteFiles, @NonNull ProgressBar downloadProgressContainer,
      @NonNull LinearLayout downloadErrorContainer, @NonNull TextView downloadStatusText,
      @NonNull Button buttonDownloadErrorAction) {
    this.rootView = rootView;
    this.debugMenuContainer = debugMenuContainer;
    this.debugMenuId = debugMenuId;
    this.debugMenuAlbumId = debugMenuAlbumId;
    this.debugMenuSyncState = debugMenuSyncState;
    this.debugMenuShared = debugMenuShared;
    this.debugMenuDateAdded = debugMenuDateAdded;
    this.debugMenuDateCreated = debugMenuDateCreated;
    this.debugMenuExistingFiles = debugMenuExistingFiles;
    this.debugMenuMedia = debugMenuMedia;
    this.debugMenuDeleteFiles = debugMenuDeleteFiles;
    this.downloadProgressContainer = downloadProgressContainer;
    this.downloadErrorContainer = downloadErrorContainer;
    this.downloadStatusText = downloadStatusText;
    this.buttonDownloadErrorAction = buttonDownloadErrorAction;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so layout params from a parent container are not
   * applied to the root.
   */
  @NonNull
  public static MediaDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when the caller asked for it. The parent
    // only supplies layout params here, and the attach happens on the next lines. If
    // attachToParent is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.media_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaDetailBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the id that failed and the error
    // below can name it.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below. The only way to
    // return is for all fourteen lookups to succeed.
    missingId: {
      id = R.id.debugMenuContainer;
      // findChildViewById searches the root's children and their descendants, so an id on the root
      // itself is not matched.
      LinearLayout debugMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (debugMenuContainer == null) {
        break missingId;
      }

      id = R.id.debugMenuId;
      TextView debugMenuId = ViewBindings.findChildViewById(rootView, id);
      if (debugMenuId == null) {
        break missingId;
      }

      id = R.id.debugMenuAlbumId;
      TextView debugMenuAlbumId = ViewBindings.findChildViewById(rootView, id);
      if (debugMenuAlbumId == null) {
        break missingId;
      }

      id = R.id.debugMenuSyncState;
      TextView debugMenuSyncState = ViewBindings.findChildViewById(rootView, id);
      if (debugMenuSyncState == null) {
        break missingId;
      }

      id = R.id.debugMenuShared;
      TextView debugMenuShared = ViewBindings.findChildViewById(rootView, id);
      if (debugMenuShared == null) {
        break missingId;
      }

      id = R.id.debugMenuDateAdded;
      TextView debugMenuDateAdded = ViewBindings.findChildViewById(rootView, id);
      if (debugMenuDateAdded == null) {
        break missingId;
      }

      id = R.id.debugMenuDateCreated;
      TextView debugMenuDateCreated = ViewBindings.findChildViewById(rootView, id);
      if (debugMenuDateCreated == null) {
        break missingId;
      }

      id = R.id.debugMenuExistingFiles;
      TextView debugMenuExistingFiles = ViewBindings.findChildViewById(rootView, id);
      if (debugMenuExistingFiles == null) {
        break missingId;
      }

      id = R.id.debugMenuMedia;
      TextView debugMenuMedia = ViewBindings.findChildViewById(rootView, id);
      if (debugMenuMedia == null) {
        break missingId;
      }

      id = R.id.debugMenuDeleteFiles;
      Button debugMenuDeleteFiles = ViewBindings.findChildViewById(rootView, id);
      if (debugMenuDeleteFiles == null) {
        break missingId;
      }

      // The lookups run in a fixed order, so when several views are missing, the one reported is
      // the first missing in this order.
      id = R.id.downloadProgressContainer;
      ProgressBar downloadProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressContainer == null) {
        break missingId;
      }

      id = R.id.downloadErrorContainer;
      LinearLayout downloadErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadErrorContainer == null) {
        break missingId;
      }

      id = R.id.downloadStatusText;
      TextView downloadStatusText = ViewBindings.findChildViewById(rootView, id);
      if (downloadStatusText == null) {
        break missingId;
      }

      id = R.id.buttonDownloadErrorAction;
      Button buttonDownloadErrorAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonDownloadErrorAction == null) {
        break missingId;
      }

      // The cast needs the root to be a FrameLayout. Any other root type fails here with a
      // ClassCastException, not the missing-view error.
      return new MediaDetailBinding((FrameLayout) rootView, debugMenuContainer, debugMenuId,
          debugMenuAlbumId, debugMenuSyncState, debugMenuShared, debugMenuDateAdded,
          debugMenuDateCreated, debugMenuExistingFiles, debugMenuMedia, debugMenuDeleteFiles,
          downloadProgressContainer, downloadErrorContainer, downloadStatusText,
          buttonDownloadErrorAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example "Missing required view with ID:
    // <package>:id/debugMenuId".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
