/*
 * Binds the access_code layout. inflate inflates it and hands the root to bind, which finds the
 * five child views by id and stores them with the root in final fields. bind throws a
 * NullPointerException naming the first id it cannot find, so a binding made by bind holds every
 * view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

public final class AccessCodeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final EditText editTextAccessCode;

  @NonNull
  public final ProgressBar progressVerify;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final Button buttonClose;

  public AccessCodeBinding(@NonNull LinearLayout rootView, @NonNull TextInputLayout inputLayout,
      @NonNull EditText editTextAccessCode, @NonNull ProgressBar progressVerify,
      @NonNull Button submitButton, @NonNull Button buttonClose) {
    this.rootView = rootView;
    this.inputLayout = inputLayout;
    this.editTextAccessCode = editTextAccessCode;
    this.progressVerify = progressVerify;
    this.submitButton = submitButton;
    this.buttonClose = buttonClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccessCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccessCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root rather than the parent,
    // which bind needs; the view is added by hand afterwards. The one-argument inflate passes null
    // and false, so no parent is touched.
    View root = inflater.inflate(R.layout.access_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccessCodeBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so breaking out of the labelled block leaves id
    // at the missing view, and the code after the block reports it.
    missingId: {
      id = R.id.inputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.editTextAccessCode;
      EditText editTextAccessCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextAccessCode == null) {
        break missingId;
      }

      id = R.id.progressVerify;
      ProgressBar progressVerify = ViewBindings.findChildViewById(rootView, id);
      if (progressVerify == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other view makes this cast throw ClassCastException.
      return new AccessCodeBinding((LinearLayout) rootView, inputLayout, editTextAccessCode,
          progressVerify, submitButton, buttonClose);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
