/*
 * Gives typed access to the views of the backup_sync layout: a content container, 22 text views
 * and two buttons under a LinearLayout root. inflate loads the layout and hands its root to bind,
 * which looks up every child by id in a fixed order and builds the binding only when all 25 are
 * found. The first absent child stops binding with a NullPointerException that names its id;
 * nothing is half-built or returned in that case.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BackupSyncBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot; bind obtains it by casting the view it is given.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Each field is final and set once by the constructor; after bind succeeds none of them is null,
   * so callers need no checks.
   */
  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final TextView typeText;

  @NonNull
  public final TextView continuousText;

  @NonNull
  public final TextView connectedText;

  @NonNull
  public final TextView meteredText;

  @NonNull
  public final TextView stateText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView allPendingText;

  @NonNull
  public final TextView allRunningText;

  @NonNull
  public final TextView pendingSyncText;

  @NonNull
  public final TextView runningSyncText;

  /**
   * Download, upload and reupload each have a text view plus pending and running counterparts, and
   * bind looks them up in that same order.
   */
  @NonNull
  public final TextView downloadText;

  @NonNull
  public final TextView downloadPendingText;

  @NonNull
  public final TextView downloadRunningText;

  @NonNull
  public final TextView uploadText;

  @NonNull
  public final TextView uploadPendingText;

  @NonNull
  public final TextView uploadRunningText;

  @NonNull
  public final TextView reuploadText;

  @NonNull
  public final TextView reuploadPendingText;

  @NonNull
  public final TextView reuploadRunningText;

  @NonNull
  public final TextView backedUpText;

  @NonNull
  public final TextView inB2Text;

  @NonNull
  public final TextView notB2Text;

  /**
   * Both buttons are typed Button, so a view of another class under these ids makes bind fail with
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final Button reUploadButton;

  @NonNull
  public final Button reIndexButton;

  public BackupSyncBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentContainer,
      @NonNull TextView typeText, @NonNull TextView continuousText, @NonNull TextView connectedText,
      @NonNull TextView meteredText, @NonNull TextView stateText, @NonNull TextView errorText,
      @NonNull TextView allPendingText, @NonNull TextView allRunningText,
      @NonNull TextView pendingSyncText, @NonNull TextView runningSyncText,
      @NonNull TextView downloadText, @NonNull TextView downloadPendingText,
      @NonNull TextView downloadRunningText, @NonNull TextView uploadText,
      @NonNull TextView uploadPendingText, @NonNull TextView uploadRunningText,
      @NonNull TextView reuploadText, @NonNull TextView reuploadPendingText,
      @NonNull TextView reuploadRunningText, @NonNull TextView backedUpText,
      @NonNull TextView inB2Text, @NonNull TextView notB2Text, @NonNull Button reUploadButton,
      @NonNull Button reIndexButton) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.typeText = typeText;
    this.continuousText = continuousText;
    this.connectedText = connectedText;
    this.meteredText = meteredText;
    this.stateText = stateText;
    this.errorText = errorText;
    this.allPendingText = allPendingText;
    this.allRunningText = allRunningText;
    this.pendingSyncText = pendingSyncText;
    this.runningSyncText = runningSyncText;
    this.downloadText = downloadText;
    this.downloadPendingText = downloadPendingText;
    this.downloadRunningText = downloadRunningText;
    this.uploadText = uploadText;
    this.uploadPendingText = uploadPendingText;
    this.uploadRunningText = uploadRunningText;
    this.reuploadText = reuploadText;
    this.reuploadPendingText = reuploadPendingText;
    this.reuploadRunningText = reuploadRunningText;
    this.backedUpText = backedUpText;
    this.inB2Text = inB2Text;
    this.notB2Text = notB2Text;
    this.reUploadButton = reUploadButton;
    this.reIndexButton = reIndexButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupSyncBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater has no container to build layout params for, so the root's
    // layout_ attributes from the file are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached even when attachToParent is true, because inflating attached would
    // return the parent instead of the layout's root; the view is added by hand below.
    View root = inflater.inflate(R.layout.backup_sync, parent, false);
    if (attachToParent) {
      // parent is @Nullable, yet attachToParent true with a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupSyncBinding bind(@NonNull View rootView) {
    // Set to each resource just before it is looked up, so after a break it holds the id of the
    // first view not found.
    int id;
    // Labeled block: every failed lookup breaks out to the error path after it, and the only
    // normal exit is the return at its end.
    missingId: {
      id = R.id.contentContainer;
      // findChildViewById searches the root's children and their descendants but not the root
      // itself, and returns null at once when the root is not a ViewGroup, so then this first
      // lookup already fails.
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.typeText;
      // The typed local takes findChildViewById's generic result, so a view of another class under
      // this id throws ClassCastException here instead of giving null.
      TextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      id = R.id.continuousText;
      TextView continuousText = ViewBindings.findChildViewById(rootView, id);
      if (continuousText == null) {
        break missingId;
      }

      id = R.id.connectedText;
      TextView connectedText = ViewBindings.findChildViewById(rootView, id);
      if (connectedText == null) {
        break missingId;
      }

      id = R.id.meteredText;
      TextView meteredText = ViewBindings.findChildViewById(rootView, id);
      if (meteredText == null) {
        break missingId;
      }

      // Lookups run in field order and stop at the first miss: with both typeText and stateText
      // absent, the break happens at typeText and only that name is reported.
      id = R.id.stateText;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.allPendingText;
      TextView allPendingText = ViewBindings.findChildViewById(rootView, id);
      if (allPendingText == null) {
        break missingId;
      }

      id = R.id.allRunningText;
      TextView allRunningText = ViewBindings.findChildViewById(rootView, id);
      if (allRunningText == null) {
        break missingId;
      }

      id = R.id.pendingSyncText;
      TextView pendingSyncText = ViewBindings.findChildViewById(rootView, id);
      if (pendingSyncText == null) {
        break missingId;
      }

      id = R.id.runningSyncText;
      TextView runningSyncText = ViewBindings.findChildViewById(rootView, id);
      if (runningSyncText == null) {
        break missingId;
      }

      id = R.id.downloadText;
      TextView downloadText = ViewBindings.findChildViewById(rootView, id);
      if (downloadText == null) {
        break missingId;
      }

      id = R.id.downloadPendingText;
      TextView downloadPendingText = ViewBindings.findChildViewById(rootView, id);
      if (downloadPendingText == null) {
        break missingId;
      }

      id = R.id.downloadRunningText;
      TextView downloadRunningText = ViewBindings.findChildViewById(rootView, id);
      if (downloadRunningText == null) {
        break missingId;
      }

      id = R.id.uploadText;
      TextView uploadText = ViewBindings.findChildViewById(rootView, id);
      if (uploadText == null) {
        break missingId;
      }

      id = R.id.uploadPendingText;
      TextView uploadPendingText = ViewBindings.findChildViewById(rootView, id);
      if (uploadPendingText == null) {
        break missingId;
      }

      id = R.id.uploadRunningText;
      TextView uploadRunningText = ViewBindings.findChildViewById(rootView, id);
      if (uploadRunningText == null) {
        break missingId;
      }

      // Ids should be unique in the tree: a repeated id resolves to the first match found in child
      // order, which may be a different view than intended.
      id = R.id.reuploadText;
      TextView reuploadText = ViewBindings.findChildViewById(rootView, id);
      if (reuploadText == null) {
        break missingId;
      }

      id = R.id.reuploadPendingText;
      TextView reuploadPendingText = ViewBindings.findChildViewById(rootView, id);
      if (reuploadPendingText == null) {
        break missingId;
      }

      id = R.id.reuploadRunningText;
      TextView reuploadRunningText = ViewBindings.findChildViewById(rootView, id);
      if (reuploadRunningText == null) {
        break missingId;
      }

      id = R.id.backedUpText;
      TextView backedUpText = ViewBindings.findChildViewById(rootView, id);
      if (backedUpText == null) {
        break missingId;
      }

      id = R.id.inB2Text;
      TextView inB2Text = ViewBindings.findChildViewById(rootView, id);
      if (inB2Text == null) {
        break missingId;
      }

      id = R.id.notB2Text;
      TextView notB2Text = ViewBindings.findChildViewById(rootView, id);
      if (notB2Text == null) {
        break missingId;
      }

      id = R.id.reUploadButton;
      Button reUploadButton = ViewBindings.findChildViewById(rootView, id);
      if (reUploadButton == null) {
        break missingId;
      }

      // The last lookup; reaching the return below means all 25 children were found.
      id = R.id.reIndexButton;
      Button reIndexButton = ViewBindings.findChildViewById(rootView, id);
      if (reIndexButton == null) {
        break missingId;
      }

      // The root's class is checked only here, after every child lookup has passed: a root that is
      // not a LinearLayout fails with ClassCastException.
      return new BackupSyncBinding((LinearLayout) rootView, contentContainer, typeText,
          continuousText, connectedText, meteredText, stateText, errorText, allPendingText,
          allRunningText, pendingSyncText, runningSyncText, downloadText, downloadPendingText,
          downloadRunningText, uploadText, uploadPendingText, uploadRunningText, reuploadText,
          reuploadPendingText, reuploadRunningText, backedUpText, inB2Text, notB2Text,
          reUploadButton, reIndexButton);
    }
    // getResourceName gives the full package:type/entry name, and throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
