/*
 * Holds the close and explore buttons of the labs welcome layout together with its LinearLayout
 * root. inflate builds the layout, attaches it to a parent only when asked, and hands the root to
 * bind. bind looks up both buttons in that order and either returns the holder or throws, naming
 * the first one that is missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LabsWelcomeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button exploreButton;

  public LabsWelcomeBinding(@NonNull LinearLayout rootView, @NonNull Button closeButton,
      @NonNull Button exploreButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.exploreButton = exploreButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabsWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LabsWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with a parent but with attach set to false still sizes the root by the parent's
    // layout params.
    View root = inflater.inflate(R.layout.labs_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LabsWelcomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.exploreButton;
      Button exploreButton = ViewBindings.findChildViewById(rootView, id);
      if (exploreButton == null) {
        break missingId;
      }

      return new LabsWelcomeBinding((LinearLayout) rootView, closeButton, exploreButton);
    }
    // Reached only through a break. getResourceName turns the id into package:id/name text, so a
    // missing exploreButton is reported by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
