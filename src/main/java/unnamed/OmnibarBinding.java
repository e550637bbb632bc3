package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OmnibarBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EditText omnibarInput;

  @NonNull
  public final ImageView searchEngineIcon;

  @NonNull
  public final ImageView omnibarActionIcon;

  public OmnibarBinding(@NonNull LinearLayout rootView, @NonNull EditText omnibarInput,
      @NonNull ImageView searchEngineIcon, @NonNull ImageView omnibarActionIcon) {
    this.rootView = rootView;
    this.omnibarInput = omnibarInput;
    this.searchEngineIcon = searchEngineIcon;
    this.omnibarActionIcon = omnibarActionIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OmnibarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OmnibarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.omnibar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OmnibarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.omnibarInput;
      EditText omnibarInput = ViewBindings.findChildViewById(rootView, id);
      if (omnibarInput == null) {
        break missingId;
      }

      id = R.id.searchEngineIcon;
      ImageView searchEngineIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchEngineIcon == null) {
        break missingId;
      }

      id = R.id.omnibarActionIcon;
      ImageView omnibarActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (omnibarActionIcon == null) {
        break missingId;
      }

      return new OmnibarBinding((LinearLayout) rootView, omnibarInput, searchEngineIcon,
          omnibarActionIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
