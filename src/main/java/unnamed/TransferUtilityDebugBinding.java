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

public final class TransferUtilityDebugBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView stateText;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView destinationText;

  @NonNull
  public final Button resumeButton;

  @NonNull
  public final Button startUploadButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button pauseButton;

  @NonNull
  public final Button fileIdButton;

  @NonNull
  public final Button destinationButton;

  @NonNull
  public final TextView fileIdText;

  @NonNull
  public final TextView fileSizeText;

  @NonNull
  public final TextView fileNameText;

  @NonNull
  public final TextView bucketText;

  @NonNull
  public final TextView keyText;

  public TransferUtilityDebugBinding(@NonNull LinearLayout rootView, @NonNull TextView stateText,
      @NonNull TextView progressText, @NonNull TextView destinationText,
      @NonNull Button resumeButton, @NonNull Button startUploadButton, @NonNull Button cancelButton,
      @NonNull Button pauseButton, @NonNull Button fileIdButton, @NonNull Button destinationButton,
      @NonNull TextView fileIdText, @NonNull TextView fileSizeText, @NonNull TextView fileNameText,
      @NonNull TextView bucketText, @NonNull TextView keyText) {
    this.rootView = rootView;
    this.stateText = stateText;
    this.progressText = progressText;
    this.destinationText = destinationText;
    this.resumeButton = resumeButton;
    this.startUploadButton = startUploadButton;
    this.cancelButton = cancelButton;
    this.pauseButton = pauseButton;
    this.fileIdButton = fileIdButton;
    this.destinationButton = destinationButton;
    this.fileIdText = fileIdText;
    this.fileSizeText = fileSizeText;
    this.fileNameText = fileNameText;
    this.bucketText = bucketText;
    this.keyText = keyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransferUtilityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransferUtilityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.transfer_utility_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransferUtilityDebugBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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

      id = R.id.resumeButton;
      Button resumeButton = ViewBindings.findChildViewById(rootView, id);
      if (resumeButton == null) {
        break missingId;
      }

      id = R.id.startUploadButton;
      Button startUploadButton = ViewBindings.findChildViewById(rootView, id);
      if (startUploadButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.pauseButton;
      Button pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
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

      return new TransferUtilityDebugBinding((LinearLayout) rootView, stateText, progressText,
          destinationText, resumeButton, startUploadButton, cancelButton, pauseButton, fileIdButton,
          destinationButton, fileIdText, fileSizeText, fileNameText, bucketText, keyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
