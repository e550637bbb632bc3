/*
 * Binding for the omnibar layout. inflate adds the layout's views into the caller's parent and
 * then binds that parent, so getRoot returns the caller's view, not an inflated root. bind finds
 * the search engine icon, the input field and the action icon below the root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OmnibarBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView searchEngineIcon;

  @NonNull
  public final EditText omnibarInput;

  @NonNull
  public final ImageView omnibarActionIcon;

  public OmnibarBinding(@NonNull View rootView, @NonNull ImageView searchEngineIcon,
      @NonNull EditText omnibarInput, @NonNull ImageView omnibarActionIcon) {
    this.rootView = rootView;
    this.searchEngineIcon = searchEngineIcon;
    this.omnibarInput = omnibarInput;
    this.omnibarActionIcon = omnibarActionIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static OmnibarBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The layout's views go straight into parent, so there is no inflate form without one.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the views to parent, which is why bind searches parent
    // itself.
    inflater.inflate(R.layout.omnibar, parent);
    return bind(parent);
  }

  @NonNull
  public static OmnibarBinding bind(@NonNull View rootView) {
    int id;
    // id holds each id before its lookup, so the exception below names the first view that is
    // missing.
    missingId: {
      id = R.id.searchEngineIcon;
      ImageView searchEngineIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchEngineIcon == null) {
        break missingId;
      }

      id = R.id.omnibarInput;
      EditText omnibarInput = ViewBindings.findChildViewById(rootView, id);
      if (omnibarInput == null) {
        break missingId;
      }

      id = R.id.omnibarActionIcon;
      ImageView omnibarActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (omnibarActionIcon == null) {
        break missingId;
      }

      // The root stays a plain View, so no cast can fail here.
      return new OmnibarBinding(rootView, searchEngineIcon, omnibarInput, omnibarActionIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
