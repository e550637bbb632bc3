/*
 * Binds the theme_button layout: inflate builds the views, bind finds the PvThemeButton child by
 * id, and the result holds the FrameLayout root together with that button.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.settings.appearance.PvThemeButton;

public final class ThemeButtonBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final PvThemeButton themeButton;

  public ThemeButtonBinding(@NonNull FrameLayout rootView, @NonNull PvThemeButton themeButton) {
    this.rootView = rootView;
    this.themeButton = themeButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemeButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThemeButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the root by hand, so the binding's root is the
    // inflated view itself; the parent still supplies the layout params.
    View root = inflater.inflate(R.layout.theme_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemeButtonBinding bind(@NonNull View rootView) {
    int id;
    // A missing child breaks out of this labeled block to the error path below instead of
    // returning.
    missingId: {
      id = R.id.themeButton;
      PvThemeButton themeButton = ViewBindings.findChildViewById(rootView, id);
      if (themeButton == null) {
        break missingId;
      }

      // Casts the root to FrameLayout; a root of any other type throws ClassCastException.
      return new ThemeButtonBinding((FrameLayout) rootView, themeButton);
    }
    // getResourceName gives the full package:type/entry name of the id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
