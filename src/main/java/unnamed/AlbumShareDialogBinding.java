/*
 * Holds typed references to the album_share_dialog layout: a LinearLayout root holding a pager, a
 * description, a save option row, a collaboration switch, a name field and four buttons. inflate
 * builds the layout unattached, adds it to the parent only when asked, and passes the root to
 * bind. bind looks up the nine required children in field order and builds the binding once all
 * are found. Otherwise it throws naming the first missing id, so later views are not searched
 * after that one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.base.view.PvPagerFrameLayout;
import com.galtetor.app.rewrite.redesign.base.view.PvProgressButton;

public final class AlbumShareDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PvPagerFrameLayout pager;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout saveOption;

  @NonNull
  public final SwitchCompat collaborationSwitch;

  @NonNull
  public final EditText editTextName;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonContinue;

  @NonNull
  public final Button buttonCollaborationContinue;

  @NonNull
  public final PvProgressButton buttonConfirm;

  /**
   * Stores the views as given without checks; bind is the path that finds them and makes sure each
   * is present.
   */
  public AlbumShareDialogBinding(@NonNull LinearLayout rootView, @NonNull PvPagerFrameLayout pager,
      @NonNull TextView description, @NonNull LinearLayout saveOption,
      @NonNull SwitchCompat collaborationSwitch, @NonNull EditText editTextName,
      @NonNull Button buttonCancel, @NonNull Button buttonContinue,
      @NonNull Button buttonCollaborationContinue, @NonNull PvProgressButton buttonConfirm) {
    this.rootView = rootView;
    this.pager = pager;
    this.description = description;
    this.saveOption = saveOption;
    this.collaborationSwitch = collaborationSwitch;
    this.editTextName = editTextName;
    this.buttonCancel = buttonCancel;
    this.buttonContinue = buttonContinue;
    this.buttonCollaborationContinue = buttonCollaborationContinue;
    this.buttonConfirm = buttonConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumShareDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumShareDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here so inflate returns this layout's root rather than the parent,
    // which bind needs as its search root.
    View root = inflater.inflate(R.layout.album_share_dialog, parent, false);
    // Attaching after inflating keeps the root's own layout params from the parent's type while
    // still adding it when asked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumShareDialogBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so a break from any step carries that view's id out of the
    // block.
    missingId: {
      id = R.id.pager;
      // The project's own pager type, so the view under R.id.pager must be a PvPagerFrameLayout
      // for the binding to hold it.
      PvPagerFrameLayout pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.saveOption;
      LinearLayout saveOption = ViewBindings.findChildViewById(rootView, id);
      if (saveOption == null) {
        break missingId;
      }

      id = R.id.collaborationSwitch;
      SwitchCompat collaborationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (collaborationSwitch == null) {
        break missingId;
      }

      id = R.id.editTextName;
      EditText editTextName = ViewBindings.findChildViewById(rootView, id);
      if (editTextName == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonContinue;
      Button buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.buttonCollaborationContinue;
      Button buttonCollaborationContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonCollaborationContinue == null) {
        break missingId;
      }

      id = R.id.buttonConfirm;
      // The confirm button is a PvProgressButton, unlike the three plain Buttons before it.
      PvProgressButton buttonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirm == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout.
      return new AlbumShareDialogBinding((LinearLayout) rootView, pager, description, saveOption,
          collaborationSwitch, editTextName, buttonCancel, buttonContinue,
          buttonCollaborationContinue, buttonConfirm);
    }
    // getResourceName gives the id's package:id/name form; a layout without buttonConfirm yields a
    // message ending in id/buttonConfirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
