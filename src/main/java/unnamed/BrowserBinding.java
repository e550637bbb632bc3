/*
 * Holds typed references to the root row of the browser layout and three of its views. inflate
 * builds the view tree and hands it to bind, which looks up each required view by id. Every field
 * is therefore set once and is non-null afterwards. A missing view stops binding with an exception
 * that names the id that failed.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BrowserBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout searchEngineContainer;

  @NonNull
  public final ImageButton tabs;

  @NonNull
  public final ImageButton buttonOverflow;

  public BrowserBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout searchEngineContainer,
      @NonNull ImageButton tabs, @NonNull ImageButton buttonOverflow) {
    this.rootView = rootView;
    this.searchEngineContainer = searchEngineContainer;
    this.tabs = tabs;
    this.buttonOverflow = buttonOverflow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while asking not to attach lets the inflater build layout params for that
    // parent. Attaching is done by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowserBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that after any break it still holds the id whose
    // lookup failed, and the error message names that id.
    int id;
    missingId: {
      id = R.id.searchEngineContainer;
      LinearLayout searchEngineContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchEngineContainer == null) {
        break missingId;
      }

      id = R.id.tabs;
      ImageButton tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.buttonOverflow;
      ImageButton buttonOverflow = ViewBindings.findChildViewById(rootView, id);
      if (buttonOverflow == null) {
        break missingId;
      }

      // The root is cast, so a root that is not a LinearLayout fails here with a
      // ClassCastException even when all three children exist.
      return new BrowserBinding((LinearLayout) rootView, searchEngineContainer, tabs,
          buttonOverflow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
