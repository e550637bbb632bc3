/*
 * Gives typed access to the views of the debug_activity layout: a ScrollView root, the
 * contentContainer LinearLayout, 24 TextViews and 9 Buttons, each held as a non-null field.
 * inflate builds the layout and passes the root to bind. bind looks up the 34 children one by one
 * in field order. The first id it does not find ends the search with a NullPointerException that
 * names that id. The constructor runs only after all 34 lookups succeed, and it stores each view
 * in the field of the same name. Nothing in this class sets text or click listeners.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set once, so a binding describes one inflated view tree. Inflating
 * again produces a new binding instead of updating this one.
 */
public final class DebugActivityBinding implements ViewBinding {
  /**
   * This is typed as ScrollView because bind casts the inflated root to that type. getRoot returns
   * this same object.
   */
  @NonNull
  public final ScrollView rootView;

  /**
   * This is the only LinearLayout held. Like every other child it is found by id anywhere under
   * the root, not only as a direct child.
   */
  @NonNull
  public final LinearLayout contentContainer;

  /**
   * 24 parameters share the TextView type, so swapping two of them in the constructor call still
   * compiles. Field order, constructor order and lookup order must stay identical.
   */
  @NonNull
  public final TextView typeText;

  @NonNull
  public final TextView stateText;

  @NonNull
  public final TextView continuousStateText;

  @NonNull
  public final TextView errorText;

  /**
   * From here to totalTrashCountText there are 20 TextView fields whose names end in CountText.
   * Each one is looked up and stored like the four status texts above.
   */
  @NonNull
  public final TextView albumOrderCountText;

  @NonNull
  public final TextView unsharedFileOrderCountText;

  @NonNull
  public final TextView sharedFileOrderCountText;

  @NonNull
  public final TextView auxiliarySharedCountText;

  @NonNull
  public final TextView albumOverrideCountText;

  @NonNull
  public final TextView fileOverrideCountText;

  @NonNull
  public final TextView memberCountText;

  @NonNull
  public final TextView ownerFileOrderCountText;

  @NonNull
  public final TextView totalAlbumCountText;

  @NonNull
  public final TextView privateAlbumCountText;

  @NonNull
  public final TextView sharedAlbumCountText;

  @NonNull
  public final TextView albumCountText;

  @NonNull
  public final TextView fileCountText;

  @NonNull
  public final TextView trashCountText;

  @NonNull
  public final TextView commentCountText;

  @NonNull
  public final TextView ownedCommentCountText;

  @NonNull
  public final TextView totalFileCountText;

  @NonNull
  public final TextView privateFileCountText;

  @NonNull
  public final TextView sharedFileCountText;

  @NonNull
  public final TextView totalTrashCountText;

  /**
   * The nine Buttons come after all the TextViews in the fields, the constructor and bind. They
   * are plain Button references with no listeners attached here.
   */
  @NonNull
  public final Button refreshButton;

  @NonNull
  public final Button startReplicatorButton;

  @NonNull
  public final Button startIfStoppedButton;

  @NonNull
  public final Button stopReplicatorButton;

  @NonNull
  public final Button resetCheckpointButton;

  @NonNull
  public final Button singlePullButton;

  @NonNull
  public final Button singlePushButton;

  @NonNull
  public final Button databaseUploadButton;

  @NonNull
  public final Button sendLogsButton;

  public DebugActivityBinding(@NonNull ScrollView rootView, @NonNull LinearLayout contentContainer,
      @NonNull TextView typeText, @NonNull TextView stateText,
      @NonNull TextView continuousStateText, @NonNull TextView errorText,
      @NonNull TextView albumOrderCountText, @NonNull TextView unsharedFileOrderCountText,
      @NonNull TextView sharedFileOrderCountText, @NonNull TextView auxiliarySharedCountText,
      @NonNull TextView albumOverrideCountText, @NonNull TextView fileOverrideCountText,
      @NonNull TextView memberCountText, @NonNull TextView ownerFileOrderCountText,
      @NonNull TextView totalAlbumCountText, @NonNull TextView privateAlbumCountText,
      @NonNull TextView sharedAlbumCountText, @NonNull TextView albumCountText,
      @NonNull TextView fileCountText, @NonNull TextView trashCountText,
      @NonNull TextView commentCountText, @NonNull TextView ownedCommentCountText,
      @NonNull TextView totalFileCountText, @NonNull TextView privateFileCountText,
      @NonNull TextView sharedFileCountText, @NonNull TextView totalTrashCountText,
      @NonNull Button refreshButton, @NonNull Button startReplicatorButton,
      @NonNull Button startIfStoppedButton, @NonNull Button stopReplicatorButton,
      @NonNull Button resetCheckpointButton, @NonNull Button singlePullButton,
      @NonNull Button singlePushButton, @NonNull Button databaseUploadButton,
      @NonNull Button sendLogsButton) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.typeText = typeText;
    this.stateText = stateText;
    this.continuousStateText = continuousStateText;
    this.errorText = errorText;
    this.albumOrderCountText = albumOrderCountText;
    this.unsharedFileOrderCountText = unsharedFileOrderCountText;
    this.sharedFileOrderCountText = sharedFileOrderCountText;
    this.auxiliarySharedCountText = auxiliarySharedCountText;
    this.albumOverrideCountText = albumOverrideCountText;
    this.fileOverrideCountText = fileOverrideCountText;
    this.memberCountText = memberCountText;
    this.ownerFileOrderCountText = ownerFileOrderCountText;
    this.totalAlbumCountText = totalAlbumCountText;
    this.privateAlbumCountText = privateAlbumCountText;
    this.sharedAlbumCountText = sharedAlbumCountText;
    this.albumCountText = albumCountText;
    this.fileCountText = fileCountText;
    this.trashCountText = trashCountText;
    this.commentCountText = commentCountText;
    this.ownedCommentCountText = ownedCommentCountText;
    this.totalFileCountText = totalFileCountText;
    this.privateFileCountText = privateFileCountText;
    this.sharedFileCountText = sharedFileCountText;
    this.totalTrashCountText = totalTrashCountText;
    this.refreshButton = refreshButton;
    this.startReplicatorButton = startReplicatorButton;
    this.startIfStoppedButton = startIfStoppedButton;
    this.stopReplicatorButton = stopReplicatorButton;
    this.resetCheckpointButton = resetCheckpointButton;
    this.singlePullButton = singlePullButton;
    this.singlePushButton = singlePushButton;
    this.databaseUploadButton = databaseUploadButton;
    this.sendLogsButton = sendLogsButton;
  }

  /**
   * This satisfies ViewBinding with a narrower ScrollView return type, which is a covariant
   * override, so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root takes no layout params from a container and is not attached.
   */
  @NonNull
  public static DebugActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params from
    // it. Attaching, if requested, happens in the next step.
    View root = inflater.inflate(R.layout.debug_activity, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, because it is
    // dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugActivityBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it still names the view that was not
    // found.
    int id;
    // Any break from this labelled block skips the return and falls to the throw below.
    missingId: {
      // Lookups follow field order, and only the first missing view is reported. For example, if
      // typeText and sendLogsButton were both absent, the message would name only typeText.
      id = R.id.contentContainer;
      // findChildViewById returns null, instead of throwing, when no view under rootView has the
      // id, and each null check depends on that.
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.typeText;
      TextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      id = R.id.stateText;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      id = R.id.continuousStateText;
      TextView continuousStateText = ViewBindings.findChildViewById(rootView, id);
      if (continuousStateText == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.albumOrderCountText;
      TextView albumOrderCountText = ViewBindings.findChildViewById(rootView, id);
      if (albumOrderCountText == null) {
        break missingId;
      }

      id = R.id.unsharedFileOrderCountText;
      TextView unsharedFileOrderCountText = ViewBindings.findChildViewById(rootView, id);
      if (unsharedFileOrderCountText == null) {
        break missingId;
      }

      id = R.id.sharedFileOrderCountText;
      TextView sharedFileOrderCountText = ViewBindings.findChildViewById(rootView, id);
      if (sharedFileOrderCountText == null) {
        break missingId;
      }

      id = R.id.auxiliarySharedCountText;
      TextView auxiliarySharedCountText = ViewBindings.findChildViewById(rootView, id);
      if (auxiliarySharedCountText == null) {
        break missingId;
      }

      id = R.id.albumOverrideCountText;
      TextView albumOverrideCountText = ViewBindings.findChildViewById(rootView, id);
      if (albumOverrideCountText == null) {
        break missingId;
      }

      id = R.id.fileOverrideCountText;
      TextView fileOverrideCountText = ViewBindings.findChildViewById(rootView, id);
      if (fileOverrideCountText == null) {
        break missingId;
      }

      id = R.id.memberCountText;
      TextView memberCountText = ViewBindings.findChildViewById(rootView, id);
      if (memberCountText == null) {
        break missingId;
      }

      id = R.id.ownerFileOrderCountText;
      TextView ownerFileOrderCountText = ViewBindings.findChildViewById(rootView, id);
      if (ownerFileOrderCountText == null) {
        break missingId;
      }

      id = R.id.totalAlbumCountText;
      TextView totalAlbumCountText = ViewBindings.findChildViewById(rootView, id);
      if (totalAlbumCountText == null) {
        break missingId;
      }

      id = R.id.privateAlbumCountText;
      TextView privateAlbumCountText = ViewBindings.findChildViewById(rootView, id);
      if (privateAlbumCountText == null) {
        break missingId;
      }

      id = R.id.sharedAlbumCountText;
      TextView sharedAlbumCountText = ViewBindings.findChildViewById(rootView, id);
      if (sharedAlbumCountText == null) {
        break missingId;
      }

      id = R.id.albumCountText;
      TextView albumCountText = ViewBindings.findChildViewById(rootView, id);
      if (albumCountText == null) {
        break missingId;
      }

      id = R.id.fileCountText;
      TextView fileCountText = ViewBindings.findChildViewById(rootView, id);
      if (fileCountText == null) {
        break missingId;
      }

      id = R.id.trashCountText;
      TextView trashCountText = ViewBindings.findChildViewById(rootView, id);
      if (trashCountText == null) {
        break missingId;
      }

      id = R.id.commentCountText;
      TextView commentCountText = ViewBindings.findChildViewById(rootView, id);
      if (commentCountText == null) {
        break missingId;
      }

      id = R.id.ownedCommentCountText;
      TextView ownedCommentCountText = ViewBindings.findChildViewById(rootView, id);
      if (ownedCommentCountText == null) {
        break missingId;
      }

      id = R.id.totalFileCountText;
      TextView totalFileCountText = ViewBindings.findChildViewById(rootView, id);
      if (totalFileCountText == null) {
        break missingId;
      }

      id = R.id.privateFileCountText;
      TextView privateFileCountText = ViewBindings.findChildViewById(rootView, id);
      if (privateFileCountText == null) {
        break missingId;
      }

      id = R.id.sharedFileCountText;
      TextView sharedFileCountText = ViewBindings.findChildViewById(rootView, id);
      if (sharedFileCountText == null) {
        break missingId;
      }

      id = R.id.totalTrashCountText;
      TextView totalTrashCountText = ViewBindings.findChildViewById(rootView, id);
      if (totalTrashCountText == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      Button refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.startReplicatorButton;
      Button startReplicatorButton = ViewBindings.findChildViewById(rootView, id);
      if (startReplicatorButton == null) {
        break missingId;
      }

      id = R.id.startIfStoppedButton;
      Button startIfStoppedButton = ViewBindings.findChildViewById(rootView, id);
      if (startIfStoppedButton == null) {
        break missingId;
      }

      id = R.id.stopReplicatorButton;
      Button stopReplicatorButton = ViewBindings.findChildViewById(rootView, id);
      if (stopReplicatorButton == null) {
        break missingId;
      }

      id = R.id.resetCheckpointButton;
      Button resetCheckpointButton = ViewBindings.findChildViewById(rootView, id);
      if (resetCheckpointButton == null) {
        break missingId;
      }

      id = R.id.singlePullButton;
      Button singlePullButton = ViewBindings.findChildViewById(rootView, id);
      if (singlePullButton == null) {
        break missingId;
      }

      id = R.id.singlePushButton;
      Button singlePushButton = ViewBindings.findChildViewById(rootView, id);
      if (singlePushButton == null) {
        break missingId;
      }

      id = R.id.databaseUploadButton;
      Button databaseUploadButton = ViewBindings.findChildViewById(rootView, id);
      if (databaseUploadButton == null) {
        break missingId;
      }

      // This is the last of the 34 lookups. Reaching the return below means every one of them
      // succeeded.
      id = R.id.sendLogsButton;
      Button sendLogsButton = ViewBindings.findChildViewById(rootView, id);
      if (sendLogsButton == null) {
        break missingId;
      }

      // The root is cast to ScrollView only here. A layout with another root type throws a
      // ClassCastException instead of the missing-view error.
      return new DebugActivityBinding((ScrollView) rootView, contentContainer, typeText, stateText,
          continuousStateText, errorText, albumOrderCountText, unsharedFileOrderCountText,
          sharedFileOrderCountText, auxiliarySharedCountText, albumOverrideCountText,
          fileOverrideCountText, memberCountText, ownerFileOrderCountText, totalAlbumCountText,
          privateAlbumCountText, sharedAlbumCountText, albumCountText, fileCountText,
          trashCountText, commentCountText, ownedCommentCountText, totalFileCountText,
          privateFileCountText, sharedFileCountText, totalTrashCountText, refreshButton,
          startReplicatorButton, startIfStoppedButton, stopReplicatorButton, resetCheckpointButton,
          singlePullButton, singlePushButton, databaseUploadButton, sendLogsButton);
    }
    // The numeric id is turned into its full package:id/entry name so the message is readable.
    // getResourceName itself throws Resources.NotFoundException for an id it cannot resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
