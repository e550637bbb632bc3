/*
 * Holds typed references to the views of the activity_add_email layout, which pairs an email entry
 * tab with a verification tab. A caller gets an instance from inflate, which inflates the layout
 * and hands its root to bind, or by calling bind on a root it already has. bind looks up each
 * required child by id and throws a NullPointerException naming the first id it cannot find, so a
 * binding returned by bind has every field set. getRoot returns the LinearLayout passed in as the
 * root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

public final class ActivityAddEmailBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout tabEmail;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextInputLayout layoutEmail;

  @NonNull
  public final EditText editEmail;

  @NonNull
  public final Button buttonSubmit;

  @NonNull
  public final LinearLayout tabVerification;

  @NonNull
  public final TextView textVerifyDescription;

  @NonNull
  public final ProgressBar verifyProgress;

  @NonNull
  public final TextView textVerifyProgress;

  @NonNull
  public final TextView textVerifyDone;

  @NonNull
  public final Button buttonDone;

  /**
   * Takes the views in the same order as the fields and stores them as given, without checking
   * them; bind is the path that checks each one was found.
   */
  public ActivityAddEmailBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull LinearLayout tabEmail, @NonNull TextView textTitle,
      @NonNull TextInputLayout layoutEmail, @NonNull EditText editEmail,
      @NonNull Button buttonSubmit, @NonNull LinearLayout tabVerification,
      @NonNull TextView textVerifyDescription, @NonNull ProgressBar verifyProgress,
      @NonNull TextView textVerifyProgress, @NonNull TextView textVerifyDone,
      @NonNull Button buttonDone) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.tabEmail = tabEmail;
    this.textTitle = textTitle;
    this.layoutEmail = layoutEmail;
    this.editEmail = editEmail;
    this.buttonSubmit = buttonSubmit;
    this.tabVerification = tabVerification;
    this.textVerifyDescription = textVerifyDescription;
    this.verifyProgress = verifyProgress;
    this.textVerifyProgress = textVerifyProgress;
    this.textVerifyDone = textVerifyDone;
    this.buttonDone = buttonDone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the inflater has no parent to build the root's layout params
    // from, and the root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // always left to the step below, so attachToParent true with a null parent fails at
    // parent.addView.
    View root = inflater.inflate(R.layout.activity_add_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddEmailBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after any break, it still holds the id
    // whose lookup just failed.
    int id;
    missingId: {
      id = R.id.toolbar;
      // Lookups run in this fixed order and stop at the first miss: if R.id.editEmail were absent,
      // the first four would succeed, the break would leave id at R.id.editEmail, and only that
      // name would appear in the exception.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tabEmail;
      LinearLayout tabEmail = ViewBindings.findChildViewById(rootView, id);
      if (tabEmail == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.layoutEmail;
      TextInputLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmail == null) {
        break missingId;
      }

      id = R.id.editEmail;
      EditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.buttonSubmit;
      Button buttonSubmit = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubmit == null) {
        break missingId;
      }

      id = R.id.tabVerification;
      LinearLayout tabVerification = ViewBindings.findChildViewById(rootView, id);
      if (tabVerification == null) {
        break missingId;
      }

      id = R.id.textVerifyDescription;
      TextView textVerifyDescription = ViewBindings.findChildViewById(rootView, id);
      if (textVerifyDescription == null) {
        break missingId;
      }

      id = R.id.verifyProgress;
      ProgressBar verifyProgress = ViewBindings.findChildViewById(rootView, id);
      if (verifyProgress == null) {
        break missingId;
      }

      id = R.id.textVerifyProgress;
      TextView textVerifyProgress = ViewBindings.findChildViewById(rootView, id);
      if (textVerifyProgress == null) {
        break missingId;
      }

      id = R.id.textVerifyDone;
      TextView textVerifyDone = ViewBindings.findChildViewById(rootView, id);
      if (textVerifyDone == null) {
        break missingId;
      }

      id = R.id.buttonDone;
      Button buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a missing child is reported before a
      // root that is not a LinearLayout would raise a ClassCastException.
      return new ActivityAddEmailBinding((LinearLayout) rootView, toolbar, tabEmail, textTitle,
          layoutEmail, editEmail, buttonSubmit, tabVerification, textVerifyDescription,
          verifyProgress, textVerifyProgress, textVerifyDone, buttonDone);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
