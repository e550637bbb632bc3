/*
 * Turns the media_info layout into one object that holds its views. The inflate methods build the
 * tree and hand its root to bind. bind finds the file info and format texts and the debug panel's
 * views by id, then either wraps them or throws, naming the first id that is missing. The root
 * must be a LinearLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds eleven final view references: the root plus ten children found by id.
 */
public final class MediaInfoBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView fileInfo;

  @NonNull
  public final TextView fileFormat;

  @NonNull
  public final LinearLayout debugMenuContainer;

  @NonNull
  public final TextView debugId;

  @NonNull
  public final TextView debugSyncState;

  @NonNull
  public final TextView debugShared;

  @NonNull
  public final TextView debugDateAdded;

  @NonNull
  public final TextView debugDateCreated;

  @NonNull
  public final TextView debugExistingFiles;

  @NonNull
  public final TextView debugMedia;

  /**
   * Assigns the views without checking them; bind is what makes sure each one exists.
   */
  public MediaInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView fileInfo,
      @NonNull TextView fileFormat, @NonNull LinearLayout debugMenuContainer,
      @NonNull TextView debugId, @NonNull TextView debugSyncState, @NonNull TextView debugShared,
      @NonNull TextView debugDateAdded, @NonNull TextView debugDateCreated,
      @NonNull TextView debugExistingFiles, @NonNull TextView debugMedia) {
    this.rootView = rootView;
    this.fileInfo = fileInfo;
    this.fileFormat = fileFormat;
    this.debugMenuContainer = debugMenuContainer;
    this.debugId = debugId;
    this.debugSyncState = debugSyncState;
    this.debugShared = debugShared;
    this.debugDateAdded = debugDateAdded;
    this.debugDateCreated = debugDateCreated;
    this.debugExistingFiles = debugExistingFiles;
    this.debugMedia = debugMedia;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. The parent only supplies layout params, and attaching happens
    // next. A true attachToParent needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.media_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaInfoBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so the throw below can report the one that failed.
    int id;
    // A failed lookup breaks out to the throw. Returning needs all ten children to be found.
    missingId: {
      id = R.id.fileInfo;
      // Searches the root's children and their descendants, not the root itself.
      TextView fileInfo = ViewBindings.findChildViewById(rootView, id);
      if (fileInfo == null) {
        break missingId;
      }

      id = R.id.fileFormat;
      TextView fileFormat = ViewBindings.findChildViewById(rootView, id);
      if (fileFormat == null) {
        break missingId;
      }

      id = R.id.debugMenuContainer;
      LinearLayout debugMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (debugMenuContainer == null) {
        break missingId;
      }

      id = R.id.debugId;
      TextView debugId = ViewBindings.findChildViewById(rootView, id);
      if (debugId == null) {
        break missingId;
      }

      id = R.id.debugSyncState;
      TextView debugSyncState = ViewBindings.findChildViewById(rootView, id);
      if (debugSyncState == null) {
        break missingId;
      }

      id = R.id.debugShared;
      TextView debugShared = ViewBindings.findChildViewById(rootView, id);
      if (debugShared == null) {
        break missingId;
      }

      id = R.id.debugDateAdded;
      TextView debugDateAdded = ViewBindings.findChildViewById(rootView, id);
      if (debugDateAdded == null) {
        break missingId;
      }

      id = R.id.debugDateCreated;
      TextView debugDateCreated = ViewBindings.findChildViewById(rootView, id);
      if (debugDateCreated == null) {
        break missingId;
      }

      id = R.id.debugExistingFiles;
      TextView debugExistingFiles = ViewBindings.findChildViewById(rootView, id);
      if (debugExistingFiles == null) {
        break missingId;
      }

      id = R.id.debugMedia;
      TextView debugMedia = ViewBindings.findChildViewById(rootView, id);
      if (debugMedia == null) {
        break missingId;
      }

      // Casting needs the root to be a LinearLayout. Any other root fails here with a
      // ClassCastException.
      return new MediaInfoBinding((LinearLayout) rootView, fileInfo, fileFormat, debugMenuContainer,
          debugId, debugSyncState, debugShared, debugDateAdded, debugDateCreated,
          debugExistingFiles, debugMedia);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the full resource, for example "Missing required view with ID:
    // <package>:id/fileFormat".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
