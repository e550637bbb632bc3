/*
 * Holds typed references to the views of the reusable invite layout, so callers reach them without
 * doing their own lookups. Callers get an instance from one of the inflate methods, which inflate
 * the layout and pass its root to bind, or they call bind directly on a root inflated elsewhere.
 * bind looks up each child by id in a fixed order and fails on the first one that is absent, so a
 * binding either has every field set or is never made.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.base.view.PvProgressButton;

/**
 * All fields are final and set once in the constructor, and getRoot returns the same root that was
 * passed in.
 */
public final class ReusableInviteBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView reusableExistingInfo;

  @NonNull
  public final TextView reusableWarningInfo;

  @NonNull
  public final LinearLayout optionOneRow;

  @NonNull
  public final CheckBox optionOneCheckbox;

  @NonNull
  public final LinearLayout optionTwoRow;

  @NonNull
  public final CheckBox optionTwoCheckbox;

  @NonNull
  public final TextView expiryText;

  @NonNull
  public final PvProgressButton confirmButton;

  public ReusableInviteBinding(@NonNull LinearLayout rootView,
      @NonNull TextView reusableExistingInfo, @NonNull TextView reusableWarningInfo,
      @NonNull LinearLayout optionOneRow, @NonNull CheckBox optionOneCheckbox,
      @NonNull LinearLayout optionTwoRow, @NonNull CheckBox optionTwoCheckbox,
      @NonNull TextView expiryText, @NonNull PvProgressButton confirmButton) {
    this.rootView = rootView;
    this.reusableExistingInfo = reusableExistingInfo;
    this.reusableWarningInfo = reusableWarningInfo;
    this.optionOneRow = optionOneRow;
    this.optionOneCheckbox = optionOneCheckbox;
    this.optionTwoRow = optionTwoRow;
    this.optionTwoCheckbox = optionTwoCheckbox;
    this.expiryText = expiryText;
    this.confirmButton = confirmButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReusableInviteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReusableInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach false still lets the parent's layout params apply
    // to the root. Attaching is then left to the attachToParent flag, and bind runs on the root
    // either way.
    View root = inflater.inflate(R.layout.reusable_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReusableInviteBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path, with id still
    // holding the id of the view that was missing.
    missingId: {
      id = R.id.reusableExistingInfo;
      TextView reusableExistingInfo = ViewBindings.findChildViewById(rootView, id);
      if (reusableExistingInfo == null) {
        break missingId;
      }

      id = R.id.reusableWarningInfo;
      TextView reusableWarningInfo = ViewBindings.findChildViewById(rootView, id);
      if (reusableWarningInfo == null) {
        break missingId;
      }

      id = R.id.optionOneRow;
      LinearLayout optionOneRow = ViewBindings.findChildViewById(rootView, id);
      if (optionOneRow == null) {
        break missingId;
      }

      id = R.id.optionOneCheckbox;
      CheckBox optionOneCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (optionOneCheckbox == null) {
        break missingId;
      }

      id = R.id.optionTwoRow;
      LinearLayout optionTwoRow = ViewBindings.findChildViewById(rootView, id);
      if (optionTwoRow == null) {
        break missingId;
      }

      id = R.id.optionTwoCheckbox;
      CheckBox optionTwoCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (optionTwoCheckbox == null) {
        break missingId;
      }

      id = R.id.expiryText;
      TextView expiryText = ViewBindings.findChildViewById(rootView, id);
      if (expiryText == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      PvProgressButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // This is reached only once all eight children are found. The cast assumes the root passed
      // in is a LinearLayout and throws ClassCastException otherwise.
      return new ReusableInviteBinding((LinearLayout) rootView, reusableExistingInfo,
          reusableWarningInfo, optionOneRow, optionOneCheckbox, optionTwoRow, optionTwoCheckbox,
          expiryText, confirmButton);
    }
    // Turns the numeric id into its resource name so the message names the view. Since lookups run
    // in order, a layout missing both optionOneCheckbox and expiryText reports only
    // optionOneCheckbox.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
