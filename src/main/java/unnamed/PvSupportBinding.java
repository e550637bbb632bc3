/*
 * Binds the support form layout: the toolbar, the email spinner, the feedback input and the send
 * progress bar. inflate builds the view tree and hands it to bind. bind finds each view by id in a
 * fixed order and either returns a binding holding all four under the root, or throws, naming the
 * first id it could not find.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PvSupportBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Spinner emailSpinner;

  @NonNull
  public final EditText feedbackInput;

  @NonNull
  public final ProgressBar sendProgress;

  /**
   * Stores the views as given; bind is what checks that they exist.
   */
  public PvSupportBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull Spinner emailSpinner, @NonNull EditText feedbackInput,
      @NonNull ProgressBar sendProgress) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.emailSpinner = emailSpinner;
    this.feedbackInput = feedbackInput;
    this.sendProgress = sendProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PvSupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PvSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent gives the root the parent's layout params without attaching it.
    // The single attach is the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pv_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PvSupportBinding bind(@NonNull View rootView) {
    int id;
    // The id of each lookup is stored before the lookup runs, so breaking out of the block carries
    // the failing id to the error below.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.emailSpinner;
      Spinner emailSpinner = ViewBindings.findChildViewById(rootView, id);
      if (emailSpinner == null) {
        break missingId;
      }

      id = R.id.feedbackInput;
      EditText feedbackInput = ViewBindings.findChildViewById(rootView, id);
      if (feedbackInput == null) {
        break missingId;
      }

      id = R.id.sendProgress;
      ProgressBar sendProgress = ViewBindings.findChildViewById(rootView, id);
      if (sendProgress == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new PvSupportBinding((LinearLayout) rootView, toolbar, emailSpinner, feedbackInput,
          sendProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
