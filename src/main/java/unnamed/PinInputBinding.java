/*
 * Wraps the pin_input layout, a FrameLayout root holding one required PvPatternView with id input.
 * inflate builds the layout, optionally adds it to a parent, then calls bind, which finds input
 * and throws a NullPointerException naming the id when it is absent.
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

import com.galtetor.app.rewrite.redesign.lockscreen.PvPatternView;

public final class PinInputBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final PvPatternView input;

  public PinInputBinding(@NonNull FrameLayout rootView, @NonNull PvPatternView input) {
    this.rootView = rootView;
    this.input = input;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pin_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.input;
      // A view with this id that is not a PvPatternView throws ClassCastException on assignment
      // rather than giving null.
      PvPatternView input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      return new PinInputBinding((FrameLayout) rootView, input);
    }
    // Reached only on a null lookup; the message ends with the resource name, in the form
    // package:id/input.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
