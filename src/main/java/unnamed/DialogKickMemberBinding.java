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

public final class DialogKickMemberBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final TextView kickButton;

  @NonNull
  public final View textOwnerWarning;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView dialogDescription;

  public DialogKickMemberBinding(@NonNull LinearLayout rootView, @NonNull Button negativeButton,
      @NonNull TextView kickButton, @NonNull View textOwnerWarning, @NonNull TextView dialogTitle,
      @NonNull TextView dialogDescription) {
    this.rootView = rootView;
    this.negativeButton = negativeButton;
    this.kickButton = kickButton;
    this.textOwnerWarning = textOwnerWarning;
    this.dialogTitle = dialogTitle;
    this.dialogDescription = dialogDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogKickMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogKickMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_kick_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogKickMemberBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.negativeButton;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.kickButton;
      TextView kickButton = ViewBindings.findChildViewById(rootView, id);
      if (kickButton == null) {
        break missingId;
      }

      id = R.id.textOwnerWarning;
      View textOwnerWarning = ViewBindings.findChildViewById(rootView, id);
      if (textOwnerWarning == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.dialogDescription;
      TextView dialogDescription = ViewBindings.findChildViewById(rootView, id);
      if (dialogDescription == null) {
        break missingId;
      }

      return new DialogKickMemberBinding((LinearLayout) rootView, negativeButton, kickButton,
          textOwnerWarning, dialogTitle, dialogDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
