/*
 * Binds the kick-member dialog layout: a title, a description, an owner warning text, a progress
 * button used for the kick action, and a negative button, all under a LinearLayout root. The
 * inflate overloads build the tree and pass its root to bind. bind finds the five views in order
 * and throws, naming the first absent one, or else constructs the binding.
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

import com.galtetor.app.rewrite.redesign.base.view.PvProgressButton;

public final class DialogKickMemberBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView dialogDescription;

  @NonNull
  public final TextView textOwnerWarning;

  /**
   * findChildViewById returns its result through a generic type. If the view at this id is of
   * another class, the assignment in bind throws ClassCastException rather than yielding null.
   */
  @NonNull
  public final PvProgressButton kickButton;

  @NonNull
  public final Button negativeButton;

  public DialogKickMemberBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogTitle,
      @NonNull TextView dialogDescription, @NonNull TextView textOwnerWarning,
      @NonNull PvProgressButton kickButton, @NonNull Button negativeButton) {
    this.rootView = rootView;
    this.dialogTitle = dialogTitle;
    this.dialogDescription = dialogDescription;
    this.textOwnerWarning = textOwnerWarning;
    this.kickButton = kickButton;
    this.negativeButton = negativeButton;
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
    // attachToRoot is false so that attaching happens only through addView below, once. A null
    // parent is allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.dialog_kick_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogKickMemberBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so a break carries it out of the block.
    // For example, if the title, description and warning are present but the kick button is not,
    // the exception names the kick button's id. The negative button is never searched in that
    // case.
    missingId: {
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

      id = R.id.textOwnerWarning;
      TextView textOwnerWarning = ViewBindings.findChildViewById(rootView, id);
      if (textOwnerWarning == null) {
        break missingId;
      }

      id = R.id.kickButton;
      PvProgressButton kickButton = ViewBindings.findChildViewById(rootView, id);
      if (kickButton == null) {
        break missingId;
      }

      id = R.id.negativeButton;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      // Reached only after all five views were found, and the cast requires the root to be a
      // LinearLayout.
      return new DialogKickMemberBinding((LinearLayout) rootView, dialogTitle, dialogDescription,
          textOwnerWarning, kickButton, negativeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
