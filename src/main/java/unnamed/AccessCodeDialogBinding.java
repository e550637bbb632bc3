/*
 * Holds the views of the access_code_dialog layout: the text input with its layout, a progress
 * bar, and the submit, save and close buttons. Both inflate methods inflate the layout and pass
 * its root to bind, which looks up all six children by id in field order and builds the binding.
 * getRoot returns the root LinearLayout.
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

public final class AccessCodeDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final EditText editTextAccessCode;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final Button closeButton;

  public AccessCodeDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout textInputLayout, @NonNull EditText editTextAccessCode,
      @NonNull ProgressBar progressBar, @NonNull Button submitButton, @NonNull Button saveButton,
      @NonNull Button closeButton) {
    this.rootView = rootView;
    this.textInputLayout = textInputLayout;
    this.editTextAccessCode = editTextAccessCode;
    this.progressBar = progressBar;
    this.submitButton = submitButton;
    this.saveButton = saveButton;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccessCodeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccessCodeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied only after a detached inflate, so the returned view is the layout
    // root; with attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.access_code_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccessCodeDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null. If both progressBar and closeButton
    // are absent, the exception names progressBar, because id still holds that id when the break
    // leaves the block.
    missingId: {
      id = R.id.textInputLayout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.editTextAccessCode;
      EditText editTextAccessCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextAccessCode == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Reached only once all six lookups found a view; the cast requires the root to be a
      // LinearLayout.
      return new AccessCodeDialogBinding((LinearLayout) rootView, textInputLayout,
          editTextAccessCode, progressBar, submitButton, saveButton, closeButton);
    }
    // The message carries the id's resource name, so a layout lacking closeButton reports that
    // name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
