/*
 * Gives typed access to the views of the activity layout: a toolbar, collaboration and chat mode
 * switches with their containers, several buttons and a RecyclerView for members. The two inflate
 * overloads inflate R.layout.activity and pass the root to bind, which can also be called on a
 * root already inflated. bind resolves the thirteen children one by one and stops at the first
 * absent one, throwing a NullPointerException with its resource name. A binding returned by bind
 * therefore never holds a missing view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityBinding implements ViewBinding {
  /**
   * The root is kept apart from the children because bind receives it as an argument instead of
   * looking it up by id.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout collaborationContainer;

  @NonNull
  public final SwitchCompat collaborationSwitch;

  @NonNull
  public final LinearLayout chatModeContainer;

  @NonNull
  public final SwitchCompat chatModeSwitch;

  @NonNull
  public final Button settingsButton;

  @NonNull
  public final Button buttonNotification;

  @NonNull
  public final Button buttonFeedback;

  @NonNull
  public final LinearLayout backupContainer;

  @NonNull
  public final Button backupButton;

  @NonNull
  public final Button inviteButton;

  @NonNull
  public final Button addMemberButton;

  @NonNull
  public final RecyclerView membersList;

  /**
   * Assigns each argument to the field of the same name without any check; the parameter order
   * must match the call at the end of bind.
   */
  public ActivityBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull LinearLayout collaborationContainer, @NonNull SwitchCompat collaborationSwitch,
      @NonNull LinearLayout chatModeContainer, @NonNull SwitchCompat chatModeSwitch,
      @NonNull Button settingsButton, @NonNull Button buttonNotification,
      @NonNull Button buttonFeedback, @NonNull LinearLayout backupContainer,
      @NonNull Button backupButton, @NonNull Button inviteButton, @NonNull Button addMemberButton,
      @NonNull RecyclerView membersList) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.collaborationContainer = collaborationContainer;
    this.collaborationSwitch = collaborationSwitch;
    this.chatModeContainer = chatModeContainer;
    this.chatModeSwitch = chatModeSwitch;
    this.settingsButton = settingsButton;
    this.buttonNotification = buttonNotification;
    this.buttonFeedback = buttonFeedback;
    this.backupContainer = backupContainer;
    this.backupButton = backupButton;
    this.inviteButton = inviteButton;
    this.addMemberButton = addMemberButton;
    this.membersList = membersList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment, so the caller must place
    // the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater; attaching happens below via addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBinding bind(@NonNull View rootView) {
    // The last id tried stays in this variable, so the code after the labeled block can tell which
    // lookup broke out.
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.collaborationContainer;
      LinearLayout collaborationContainer = ViewBindings.findChildViewById(rootView, id);
      if (collaborationContainer == null) {
        break missingId;
      }

      id = R.id.collaborationSwitch;
      // Each lookup writes id before searching, which keeps the error name correct; for example, a
      // layout lacking collaborationSwitch leaves id at R.id.collaborationSwitch, and the later
      // lookups never run.
      SwitchCompat collaborationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (collaborationSwitch == null) {
        break missingId;
      }

      id = R.id.chatModeContainer;
      LinearLayout chatModeContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatModeContainer == null) {
        break missingId;
      }

      id = R.id.chatModeSwitch;
      SwitchCompat chatModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (chatModeSwitch == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      Button settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.buttonNotification;
      Button buttonNotification = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotification == null) {
        break missingId;
      }

      id = R.id.buttonFeedback;
      Button buttonFeedback = ViewBindings.findChildViewById(rootView, id);
      if (buttonFeedback == null) {
        break missingId;
      }

      id = R.id.backupContainer;
      LinearLayout backupContainer = ViewBindings.findChildViewById(rootView, id);
      if (backupContainer == null) {
        break missingId;
      }

      id = R.id.backupButton;
      Button backupButton = ViewBindings.findChildViewById(rootView, id);
      if (backupButton == null) {
        break missingId;
      }

      id = R.id.inviteButton;
      Button inviteButton = ViewBindings.findChildViewById(rootView, id);
      if (inviteButton == null) {
        break missingId;
      }

      id = R.id.addMemberButton;
      Button addMemberButton = ViewBindings.findChildViewById(rootView, id);
      if (addMemberButton == null) {
        break missingId;
      }

      id = R.id.membersList;
      RecyclerView membersList = ViewBindings.findChildViewById(rootView, id);
      if (membersList == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null; the root cast to LinearLayout
      // happens here, after the child checks.
      return new ActivityBinding((LinearLayout) rootView, toolbar, collaborationContainer,
          collaborationSwitch, chatModeContainer, chatModeSwitch, settingsButton,
          buttonNotification, buttonFeedback, backupContainer, backupButton, inviteButton,
          addMemberButton, membersList);
    }
    // getResourceName gives a readable package:type/entry name for the failing id, which the
    // message appends.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
