/*
 * Inflates the email_row layout and binds its LinearLayout root to the email text, the warning
 * text and the overflow ImageButton. Both inflate overloads end in bind, which requires all three
 * children and throws a NullPointerException naming the first id it cannot find, checked in the
 * order emailText, textWarning, buttonOverflow.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EmailRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView textWarning;

  @NonNull
  public final ImageButton buttonOverflow;

  public EmailRowBinding(@NonNull LinearLayout rootView, @NonNull TextView emailText,
      @NonNull TextView textWarning, @NonNull ImageButton buttonOverflow) {
    this.rootView = rootView;
    this.emailText = emailText;
    this.textWarning = textWarning;
    this.buttonOverflow = buttonOverflow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the row's own LinearLayout as the inflated root for bind; it is added to
    // the parent only when asked, and then the parent must not be null.
    View root = inflater.inflate(R.layout.email_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.emailText;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.textWarning;
      TextView textWarning = ViewBindings.findChildViewById(rootView, id);
      if (textWarning == null) {
        break missingId;
      }

      id = R.id.buttonOverflow;
      // The ImageButton type comes from this variable through the generic lookup, so a view of
      // another class under this id fails with a ClassCastException.
      ImageButton buttonOverflow = ViewBindings.findChildViewById(rootView, id);
      if (buttonOverflow == null) {
        break missingId;
      }

      return new EmailRowBinding((LinearLayout) rootView, emailText, textWarning, buttonOverflow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
