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

public final class LabsAgreementBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View loadingSpinner;

  @NonNull
  public final View contentScroll;

  @NonNull
  public final LinearLayout errorGroup;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button declineButton;

  @NonNull
  public final Button retryButton;

  public LabsAgreementBinding(@NonNull LinearLayout rootView, @NonNull View loadingSpinner,
      @NonNull View contentScroll, @NonNull LinearLayout errorGroup, @NonNull TextView contentText,
      @NonNull Button acceptButton, @NonNull Button closeButton, @NonNull Button declineButton,
      @NonNull Button retryButton) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.contentScroll = contentScroll;
    this.errorGroup = errorGroup;
    this.contentText = contentText;
    this.acceptButton = acceptButton;
    this.closeButton = closeButton;
    this.declineButton = declineButton;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabsAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LabsAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.labs_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LabsAgreementBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loadingSpinner;
      View loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      View contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.errorGroup;
      LinearLayout errorGroup = ViewBindings.findChildViewById(rootView, id);
      if (errorGroup == null) {
        break missingId;
      }

      id = R.id.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.acceptButton;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.declineButton;
      Button declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      return new LabsAgreementBinding((LinearLayout) rootView, loadingSpinner, contentScroll,
          errorGroup, contentText, acceptButton, closeButton, declineButton, retryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
