/*
 * Binds the views of the transfer_utility_debug layout so screen code can use typed fields instead
 * of repeated lookups. A caller either calls inflate, which builds the view tree and passes its
 * root to bind, or calls bind on a root it already has. bind finds each required child by ID, one
 * after another, and only when every one is present does it pass them all to the constructor,
 * which stores them in final fields. If any lookup fails, no binding is created and bind throws,
 * naming the first missing ID.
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

public final class TransferUtilityDebugBinding implements ViewBinding {
  /**
   * The layout's root, which getRoot returns; bind casts the root it receives to ScrollView before
   * storing it here.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final TextView stateText;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView destinationText;

  @NonNull
  public final TextView bucketText;

  @NonNull
  public final TextView keyText;

  @NonNull
  public final TextView fileIdText;

  @NonNull
  public final TextView fileSizeText;

  @NonNull
  public final TextView fileNameText;

  @NonNull
  public final Button fileIdButton;

  @NonNull
  public final Button destinationButton;

  @NonNull
  public final Button startUploadButton;

  @NonNull
  public final Button pauseButton;

  @NonNull
  public final Button resumeButton;

  @NonNull
  public final Button cancelButton;

  public TransferUtilityDebugBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout contentContainer, @NonNull TextView stateText,
      @NonNull TextView progressText, @NonNull TextView destinationText,
      @NonNull TextView bucketText, @NonNull TextView keyText, @NonNull TextView fileIdText,
      @NonNull TextView fileSizeText, @NonNull TextView fileNameText, @NonNull Button fileIdButton,
      @NonNull Button destinationButton, @NonNull Button startUploadButton,
      @NonNull Button pauseButton, @NonNull Button resumeButton, @NonNull Button cancelButton) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.stateText = stateText;
    this.progressText = progressText;
    this.destinationText = destinationText;
    this.bucketText = bucketText;
    this.keyText = keyText;
    this.fileIdText = fileIdText;
    this.fileSizeText = fileSizeText;
    this.fileNameText = fileNameText;
    this.fileIdButton = fileIdButton;
    this.destinationButton = destinationButton;
    this.startUploadButton = startUploadButton;
    this.pauseButton = pauseButton;
    this.resumeButton = resumeButton;
    this.cancelButton = cancelButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TransferUtilityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing, so the caller must add getRoot() to a
    // container or window itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransferUtilityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached, so inflate returns the layout's own root rather than
    // the parent, and bind searches that root. When a parent is given, the inflater still uses it
    // to give the root its layout params.
    View root = inflater.inflate(R.layout.transfer_utility_debug, parent, false);
    // Attaching is a separate step, so attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransferUtilityDebugBinding bind(@NonNull View rootView) {
    // Always holds the last ID looked up, so after a break it names the view that was not found.
    int id;
    // Each lookup breaks out of this labeled block on null. Reaching the return inside it means
    // all fifteen child views were found.
    missingId: {
      id = R.id.contentContainer;
      // Lookups run in field order, so when several views are missing, the error reports the first
      // one in this sequence.
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.stateText;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.destinationText;
      TextView destinationText = ViewBindings.findChildViewById(rootView, id);
      if (destinationText == null) {
        break missingId;
      }

      id = R.id.bucketText;
      TextView bucketText = ViewBindings.findChildViewById(rootView, id);
      if (bucketText == null) {
        break missingId;
      }

      id = R.id.keyText;
      TextView keyText = ViewBindings.findChildViewById(rootView, id);
      if (keyText == null) {
        break missingId;
      }

      id = R.id.fileIdText;
      TextView fileIdText = ViewBindings.findChildViewById(rootView, id);
      if (fileIdText == null) {
        break missingId;
      }

      id = R.id.fileSizeText;
      TextView fileSizeText = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeText == null) {
        break missingId;
      }

      id = R.id.fileNameText;
      TextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      id = R.id.fileIdButton;
      Button fileIdButton = ViewBindings.findChildViewById(rootView, id);
      if (fileIdButton == null) {
        break missingId;
      }

      id = R.id.destinationButton;
      Button destinationButton = ViewBindings.findChildViewById(rootView, id);
      if (destinationButton == null) {
        break missingId;
      }

      id = R.id.startUploadButton;
      Button startUploadButton = ViewBindings.findChildViewById(rootView, id);
      if (startUploadButton == null) {
        break missingId;
      }

      id = R.id.pauseButton;
      Button pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.resumeButton;
      Button resumeButton = ViewBindings.findChildViewById(rootView, id);
      if (resumeButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // A root that is not a ScrollView fails this cast with ClassCastException, not with the
      // missing-view error.
      return new TransferUtilityDebugBinding((ScrollView) rootView, contentContainer, stateText,
          progressText, destinationText, bucketText, keyText, fileIdText, fileSizeText,
          fileNameText, fileIdButton, destinationButton, startUploadButton, pauseButton,
          resumeButton, cancelButton);
    }
    // The resource name has the form package:type/entry, for example "<package>:id/stateText",
    // which makes the failing view easy to find in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
