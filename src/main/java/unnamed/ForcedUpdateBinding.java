/*
 * Binds the forced_update layout: a LinearLayout root with an appBlockedContainer LinearLayout and
 * an updateButton. inflate creates it from R.layout.forced_update, and bind finds both children by
 * id, failing with the resource name of whichever is found missing first.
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

public final class ForcedUpdateBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout appBlockedContainer;

  @NonNull
  public final Button updateButton;

  public ForcedUpdateBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout appBlockedContainer, @NonNull Button updateButton) {
    this.rootView = rootView;
    this.appBlockedContainer = appBlockedContainer;
    this.updateButton = updateButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForcedUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForcedUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, and addView attaches only when asked, so the binding root stays
    // the inflated layout. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.forced_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForcedUpdateBinding bind(@NonNull View rootView) {
    int id;
    // If appBlockedContainer is absent, the block exits before updateButton is searched, and id
    // still holds R.id.appBlockedContainer for the message.
    missingId: {
      id = R.id.appBlockedContainer;
      LinearLayout appBlockedContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBlockedContainer == null) {
        break missingId;
      }

      id = R.id.updateButton;
      Button updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      return new ForcedUpdateBinding((LinearLayout) rootView, appBlockedContainer, updateButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
