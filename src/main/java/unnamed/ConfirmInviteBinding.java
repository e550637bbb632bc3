/*
 * Gives typed access to the views of the confirm_invite layout, so callers need no id lookups.
 * inflate builds the layout, attaches it to a parent only when asked, and passes the root to bind.
 * bind finds the six required children by id in field order and then builds the binding. If any
 * child is missing, bind stops at the first one and throws an error that names its resource.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.base.view.PvPagerFrameLayout;
import com.galtetor.app.rewrite.redesign.base.view.PvProgressButton;

public final class ConfirmInviteBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PvPagerFrameLayout pager;

  @NonNull
  public final EditText editTextCode;

  @NonNull
  public final EditText editTextName;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonContinue;

  @NonNull
  public final PvProgressButton buttonConfirm;

  public ConfirmInviteBinding(@NonNull LinearLayout rootView, @NonNull PvPagerFrameLayout pager,
      @NonNull EditText editTextCode, @NonNull EditText editTextName, @NonNull Button buttonBack,
      @NonNull Button buttonContinue, @NonNull PvProgressButton buttonConfirm) {
    this.rootView = rootView;
    this.pager = pager;
    this.editTextCode = editTextCode;
    this.editTextName = editTextName;
    this.buttonBack = buttonBack;
    this.buttonContinue = buttonContinue;
    this.buttonConfirm = buttonConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmInviteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfirmInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params from it
    // without adding the view. The addView below attaches the view only on request, and bind
    // always receives the inflated root itself.
    View root = inflater.inflate(R.layout.confirm_invite, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, because it is
    // dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmInviteBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it still holds the id of the view that
    // was not found.
    int id;
    // A break from this labelled block skips the return and falls to the throw, so the constructor
    // runs only after all six lookups have succeeded.
    missingId: {
      id = R.id.pager;
      PvPagerFrameLayout pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.editTextCode;
      EditText editTextCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextCode == null) {
        break missingId;
      }

      id = R.id.editTextName;
      EditText editTextName = ViewBindings.findChildViewById(rootView, id);
      if (editTextName == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonContinue;
      Button buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.buttonConfirm;
      PvProgressButton buttonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirm == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here. A layout with a different root type fails with
      // a ClassCastException instead of the missing-view message.
      return new ConfirmInviteBinding((LinearLayout) rootView, pager, editTextCode, editTextName,
          buttonBack, buttonContinue, buttonConfirm);
    }
    // getResourceName turns the numeric id into its full package:id/entry name, so the message
    // names the view instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
