/*
 * Inflates the email_options layout and binds its LinearLayout root to the resend, set-primary and
 * remove buttons. inflate hands the new view to bind, which finds the three buttons by id in that
 * order and throws a NullPointerException with the resource name of the first missing one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EmailOptionsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button resendButton;

  @NonNull
  public final Button setPrimaryButton;

  @NonNull
  public final Button removeButton;

  public EmailOptionsBinding(@NonNull LinearLayout rootView, @NonNull Button resendButton,
      @NonNull Button setPrimaryButton, @NonNull Button removeButton) {
    this.rootView = rootView;
    this.resendButton = resendButton;
    this.setPrimaryButton = setPrimaryButton;
    this.removeButton = removeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the layout's LinearLayout root; attaching happens
    // after, and requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.email_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves the missing view's id for the message: with
    // removeButton absent, the error names removeButton's resource.
    missingId: {
      id = R.id.resendButton;
      Button resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      id = R.id.setPrimaryButton;
      Button setPrimaryButton = ViewBindings.findChildViewById(rootView, id);
      if (setPrimaryButton == null) {
        break missingId;
      }

      id = R.id.removeButton;
      Button removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout.
      return new EmailOptionsBinding((LinearLayout) rootView, resendButton, setPrimaryButton,
          removeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
