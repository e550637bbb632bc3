/*
 * Binds the blocking_rewrite_migration layout: its ScrollView root, nineteen text views and the
 * start and stop buttons become final fields. inflate builds the view tree from the layout and
 * hands it to bind, which looks up each child by id in a fixed order and builds the binding only
 * when every one is found. The first id that cannot be found ends the lookup with a
 * NullPointerException naming that id, so a binding made by bind never holds a null view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Made through inflate or bind; the public constructor only stores the views it is given and
 * checks none of them.
 */
public final class BlockingRewriteMigrationBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; bind casts the view it is given to this type.
   */
  @NonNull
  public final ScrollView rootView;

  /**
   * Each TextView field below is the descendant whose id has the field's name, in the order bind
   * looks them up.
   */
  @NonNull
  public final TextView folderCountText;

  @NonNull
  public final TextView scannedFileCountText;

  @NonNull
  public final TextView allMissingDataText;

  @NonNull
  public final TextView albumCountText;

  @NonNull
  public final TextView fileCountText;

  @NonNull
  public final TextView scopedStorageText;

  @NonNull
  public final TextView multiPlatformText;

  @NonNull
  public final TextView idMismatchText;

  @NonNull
  public final TextView hasSharedContentText;

  @NonNull
  public final TextView serverStatusText;

  @NonNull
  public final TextView clientStatusText;

  @NonNull
  public final TextView rewriteStatusText;

  @NonNull
  public final TextView serverErrorText;

  @NonNull
  public final TextView retryCountText;

  @NonNull
  public final TextView blockingEnabledText;

  @NonNull
  public final TextView multiPlatformAllowedText;

  @NonNull
  public final TextView idMismatchAllowedText;

  @NonNull
  public final TextView sharedContentAllowedText;

  @NonNull
  public final TextView missingSharedAllowedText;

  /**
   * The two buttons are looked up last, so a missing text view is reported before them.
   */
  @NonNull
  public final Button startButton;

  @NonNull
  public final Button stopButton;

  /**
   * Takes the views in the same order as the fields; bind passes them positionally, so adding a
   * view means changing both.
   */
  public BlockingRewriteMigrationBinding(@NonNull ScrollView rootView,
      @NonNull TextView folderCountText, @NonNull TextView scannedFileCountText,
      @NonNull TextView allMissingDataText, @NonNull TextView albumCountText,
      @NonNull TextView fileCountText, @NonNull TextView scopedStorageText,
      @NonNull TextView multiPlatformText, @NonNull TextView idMismatchText,
      @NonNull TextView hasSharedContentText, @NonNull TextView serverStatusText,
      @NonNull TextView clientStatusText, @NonNull TextView rewriteStatusText,
      @NonNull TextView serverErrorText, @NonNull TextView retryCountText,
      @NonNull TextView blockingEnabledText, @NonNull TextView multiPlatformAllowedText,
      @NonNull TextView idMismatchAllowedText, @NonNull TextView sharedContentAllowedText,
      @NonNull TextView missingSharedAllowedText, @NonNull Button startButton,
      @NonNull Button stopButton) {
    // Fields are final and set once here; nothing in this class changes them afterwards.
    this.rootView = rootView;
    this.folderCountText = folderCountText;
    this.scannedFileCountText = scannedFileCountText;
    this.allMissingDataText = allMissingDataText;
    this.albumCountText = albumCountText;
    this.fileCountText = fileCountText;
    this.scopedStorageText = scopedStorageText;
    this.multiPlatformText = multiPlatformText;
    this.idMismatchText = idMismatchText;
    this.hasSharedContentText = hasSharedContentText;
    this.serverStatusText = serverStatusText;
    this.clientStatusText = clientStatusText;
    this.rewriteStatusText = rewriteStatusText;
    this.serverErrorText = serverErrorText;
    this.retryCountText = retryCountText;
    this.blockingEnabledText = blockingEnabledText;
    this.multiPlatformAllowedText = multiPlatformAllowedText;
    this.idMismatchAllowedText = idMismatchAllowedText;
    this.sharedContentAllowedText = sharedContentAllowedText;
    this.missingSharedAllowedText = missingSharedAllowedText;
    this.startButton = startButton;
    this.stopButton = stopButton;
  }

  /**
   * Returns the stored root; no lookup happens here.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is neither attached nor given layout params from a
   * parent.
   */
  @NonNull
  public static BlockingRewriteMigrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlockingRewriteMigrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches by itself; passing the parent still lets it build the root's
    // layout params from that parent.
    View root = inflater.inflate(R.layout.blocking_rewrite_migration, parent, false);
    // attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the fresh tree, so a layout that lacks one of the ids fails here, at inflate
    // time.
    return bind(root);
  }

  @NonNull
  public static BlockingRewriteMigrationBinding bind(@NonNull View rootView) {
    // Each lookup stores its id here first, so after a break the variable still holds the id that
    // was not found.
    int id;
    // Leaving this block by break skips the return and reaches the throw below; finishing all
    // lookups returns from inside it.
    missingId: {
      id = R.id.folderCountText;
      // ViewBindings.findChildViewById searches the root's descendants, not the root itself.
      TextView folderCountText = ViewBindings.findChildViewById(rootView, id);
      if (folderCountText == null) {
        break missingId;
      }

      id = R.id.scannedFileCountText;
      TextView scannedFileCountText = ViewBindings.findChildViewById(rootView, id);
      if (scannedFileCountText == null) {
        break missingId;
      }

      id = R.id.allMissingDataText;
      TextView allMissingDataText = ViewBindings.findChildViewById(rootView, id);
      if (allMissingDataText == null) {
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

      id = R.id.scopedStorageText;
      TextView scopedStorageText = ViewBindings.findChildViewById(rootView, id);
      if (scopedStorageText == null) {
        break missingId;
      }

      id = R.id.multiPlatformText;
      TextView multiPlatformText = ViewBindings.findChildViewById(rootView, id);
      if (multiPlatformText == null) {
        break missingId;
      }

      id = R.id.idMismatchText;
      TextView idMismatchText = ViewBindings.findChildViewById(rootView, id);
      if (idMismatchText == null) {
        break missingId;
      }

      id = R.id.hasSharedContentText;
      TextView hasSharedContentText = ViewBindings.findChildViewById(rootView, id);
      if (hasSharedContentText == null) {
        break missingId;
      }

      id = R.id.serverStatusText;
      TextView serverStatusText = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusText == null) {
        break missingId;
      }

      id = R.id.clientStatusText;
      TextView clientStatusText = ViewBindings.findChildViewById(rootView, id);
      if (clientStatusText == null) {
        break missingId;
      }

      id = R.id.rewriteStatusText;
      TextView rewriteStatusText = ViewBindings.findChildViewById(rootView, id);
      if (rewriteStatusText == null) {
        break missingId;
      }

      id = R.id.serverErrorText;
      TextView serverErrorText = ViewBindings.findChildViewById(rootView, id);
      if (serverErrorText == null) {
        break missingId;
      }

      id = R.id.retryCountText;
      TextView retryCountText = ViewBindings.findChildViewById(rootView, id);
      if (retryCountText == null) {
        break missingId;
      }

      id = R.id.blockingEnabledText;
      TextView blockingEnabledText = ViewBindings.findChildViewById(rootView, id);
      if (blockingEnabledText == null) {
        break missingId;
      }

      id = R.id.multiPlatformAllowedText;
      TextView multiPlatformAllowedText = ViewBindings.findChildViewById(rootView, id);
      if (multiPlatformAllowedText == null) {
        break missingId;
      }

      id = R.id.idMismatchAllowedText;
      TextView idMismatchAllowedText = ViewBindings.findChildViewById(rootView, id);
      if (idMismatchAllowedText == null) {
        break missingId;
      }

      id = R.id.sharedContentAllowedText;
      TextView sharedContentAllowedText = ViewBindings.findChildViewById(rootView, id);
      if (sharedContentAllowedText == null) {
        break missingId;
      }

      // Lookups run in field order, so when several views are missing only the first, such as
      // folderCountText ahead of missingSharedAllowedText, is named.
      id = R.id.missingSharedAllowedText;
      TextView missingSharedAllowedText = ViewBindings.findChildViewById(rootView, id);
      if (missingSharedAllowedText == null) {
        break missingId;
      }

      id = R.id.startButton;
      Button startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.stopButton;
      Button stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind was handed a view that is not a
      // ScrollView.
      return new BlockingRewriteMigrationBinding((ScrollView) rootView, folderCountText,
          scannedFileCountText, allMissingDataText, albumCountText, fileCountText,
          scopedStorageText, multiPlatformText, idMismatchText, hasSharedContentText,
          serverStatusText, clientStatusText, rewriteStatusText, serverErrorText, retryCountText,
          blockingEnabledText, multiPlatformAllowedText, idMismatchAllowedText,
          sharedContentAllowedText, missingSharedAllowedText, startButton, stopButton);
    }
    // getResourceName gives the full resource name, so a missing scopedStorageText yields a
    // message ending in id/scopedStorageText with the package name before it.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so callers of bind and inflate declare nothing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
