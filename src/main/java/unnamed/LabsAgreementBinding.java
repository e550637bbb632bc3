/*
 * Binds the labs_agreement layout: a FrameLayout root and eight required children, of types
 * Button, ScrollView, TextView, ProgressBar and LinearLayout. bind fetches the children in field
 * order and throws NullPointerException naming the first one absent. Only when all eight are found
 * does it build the binding. Both inflate overloads inflate the layout and then delegate to bind,
 * attaching the root to the parent only when asked.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LabsAgreementBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final LinearLayout errorGroup;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final Button declineButton;

  @NonNull
  public final Button acceptButton;

  public LabsAgreementBinding(@NonNull FrameLayout rootView, @NonNull Button closeButton,
      @NonNull ScrollView contentScroll, @NonNull TextView contentText,
      @NonNull ProgressBar loadingSpinner, @NonNull LinearLayout errorGroup,
      @NonNull Button retryButton, @NonNull Button declineButton, @NonNull Button acceptButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.contentScroll = contentScroll;
    this.contentText = contentText;
    this.loadingSpinner = loadingSpinner;
    this.errorGroup = errorGroup;
    this.retryButton = retryButton;
    this.declineButton = declineButton;
    this.acceptButton = acceptButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabsAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LabsAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so that this call returns the root itself. When attachToParent
    // is true, it is added to the parent below, which then must not be null.
    View root = inflater.inflate(R.layout.labs_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LabsAgreementBinding bind(@NonNull View rootView) {
    // id is shared by all eight lookups and set before each one, so after any break it holds the
    // ID that failed. For example, if the first four children exist but errorGroup does not, id
    // ends as R.id.errorGroup, and retryButton, declineButton and acceptButton are never searched.
    int id;
    missingId: {
      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.loadingSpinner;
      // The ProgressBar type is taken from this assignment. A view with this ID of another class
      // throws ClassCastException instead of a missing-view error.
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.errorGroup;
      LinearLayout errorGroup = ViewBindings.findChildViewById(rootView, id);
      if (errorGroup == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.declineButton;
      // declineButton and acceptButton are both Buttons found only by ID. Their IDs, not their
      // types, keep them from being swapped.
      Button declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = R.id.acceptButton;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order. Four of them are Buttons, so an
      // accidental reordering would compile and silently mix up the close, retry, decline and
      // accept buttons.
      return new LabsAgreementBinding((FrameLayout) rootView, closeButton, contentScroll,
          contentText, loadingSpinner, errorGroup, retryButton, declineButton, acceptButton);
    }
    // This line runs only after a break. The exception message combines the fixed text with the
    // resource name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
