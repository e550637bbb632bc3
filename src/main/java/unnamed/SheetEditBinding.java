/*
 * View binding for the edit sheet layout. inflate inflates R.layout.sheet_edit and passes the
 * result to bind. bind finds the title, the switch, the container and the three buttons in that
 * order. If one is missing, it throws a NullPointerException carrying the missing view's resource
 * name. The fields hold the found views, and getRoot returns the root LinearLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SheetEditBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final SwitchCompat toggle;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final Button editJsonButton;

  /**
   * No checks happen here; bind is the method that ensures each view exists before calling this.
   */
  public SheetEditBinding(@NonNull LinearLayout rootView, @NonNull TextView titleView,
      @NonNull SwitchCompat toggle, @NonNull LinearLayout container, @NonNull Button cancelButton,
      @NonNull Button resetButton, @NonNull Button editJsonButton) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.toggle = toggle;
    this.container = container;
    this.cancelButton = cancelButton;
    this.resetButton = resetButton;
    this.editJsonButton = editJsonButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetEditBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_ attributes from the layout are ignored at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against the parent for its layout params but attached here only if
    // asked. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.sheet_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetEditBinding bind(@NonNull View rootView) {
    // id always holds the id being searched, so after a break it names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.toggle;
      // The result is cast to SwitchCompat on assignment. A plain Switch or another view type
      // under this id throws ClassCastException rather than the missing-view error.
      SwitchCompat toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = R.id.container;
      // container is an empty LinearLayout as far as this binding goes; whatever fills it is added
      // elsewhere.
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.resetButton;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.editJsonButton;
      Button editJsonButton = ViewBindings.findChildViewById(rootView, id);
      if (editJsonButton == null) {
        break missingId;
      }

      // The cast requires the root of sheet_edit to be a LinearLayout.
      return new SheetEditBinding((LinearLayout) rootView, titleView, toggle, container,
          cancelButton, resetButton, editJsonButton);
    }
    // Turns the numeric id into a package:id/name string so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
