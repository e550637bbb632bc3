/*
 * Binds the rename-icon dialog layout to typed views: a message, the old and new icon images and
 * names, a rename switch, and cancel and confirm buttons, all under a LinearLayout root. The
 * inflate overloads create the tree and pass its root to bind. bind resolves all eight views in
 * order, returning a binding only if every one is found and throwing for the first absent one
 * otherwise.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogRenameIconBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final ImageView oldIconImage;

  @NonNull
  public final TextView oldIconName;

  @NonNull
  public final ImageView newIconImage;

  @NonNull
  public final TextView newIconName;

  /**
   * The view at this id has to be a SwitchCompat. A view of another class makes the assignment in
   * bind throw ClassCastException instead of being treated as missing.
   */
  @NonNull
  public final SwitchCompat renameSwitch;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  /**
   * Takes the eight views as already found and stores them as they are. bind is where their
   * presence is checked.
   */
  public DialogRenameIconBinding(@NonNull LinearLayout rootView, @NonNull TextView message,
      @NonNull ImageView oldIconImage, @NonNull TextView oldIconName,
      @NonNull ImageView newIconImage, @NonNull TextView newIconName,
      @NonNull SwitchCompat renameSwitch, @NonNull Button cancelButton,
      @NonNull Button confirmButton) {
    this.rootView = rootView;
    this.message = message;
    this.oldIconImage = oldIconImage;
    this.oldIconName = oldIconName;
    this.newIconImage = newIconImage;
    this.newIconName = newIconName;
    this.renameSwitch = renameSwitch;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRenameIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRenameIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false gives the root the parent's layout parameters without
    // attaching it. The addView below then attaches it, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_rename_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRenameIconBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so a break carries the id of the view that was absent. For
    // example, if the message, both images and both names exist but renameSwitch does not, the
    // exception names the switch. The two buttons are never looked up in that case.
    missingId: {
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.oldIconImage;
      ImageView oldIconImage = ViewBindings.findChildViewById(rootView, id);
      if (oldIconImage == null) {
        break missingId;
      }

      id = R.id.oldIconName;
      TextView oldIconName = ViewBindings.findChildViewById(rootView, id);
      if (oldIconName == null) {
        break missingId;
      }

      id = R.id.newIconImage;
      ImageView newIconImage = ViewBindings.findChildViewById(rootView, id);
      if (newIconImage == null) {
        break missingId;
      }

      id = R.id.newIconName;
      TextView newIconName = ViewBindings.findChildViewById(rootView, id);
      if (newIconName == null) {
        break missingId;
      }

      id = R.id.renameSwitch;
      SwitchCompat renameSwitch = ViewBindings.findChildViewById(rootView, id);
      if (renameSwitch == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // All eight lookups succeeded by this point, and the cast requires the root to be a
      // LinearLayout.
      return new DialogRenameIconBinding((LinearLayout) rootView, message, oldIconImage,
          oldIconName, newIconImage, newIconName, renameSwitch, cancelButton, confirmButton);
    }
    // getResourceName gives the full package:type/entry name of the failing id for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
