/*
 * Binds the activity_set_calculator layout, whose FrameLayout root holds a gradient view, two
 * PvDeviceFrameLayout views, content and button containers, an icon, a title, a description, a
 * spacer and two buttons. Either inflate overload creates the tree and passes it to bind, and bind
 * also wraps trees inflated elsewhere. bind resolves the eleven children by ID in a fixed order
 * and constructs the binding only after that. If an ID is absent, it throws a NullPointerException
 * naming the first one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.galtetor.app.rewrite.redesign.onboarding.view.PvDeviceFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.lockscreen.PvGradientView;

public final class ActivitySetCalculatorBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final PvGradientView gradient;

  /**
   * Same type as device but a separate view with its own ID; bind looks the two up independently.
   */
  @NonNull
  public final PvDeviceFrameLayout lockscreen;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView description;

  /**
   * Typed as plain View, so callers get only View methods without a cast.
   */
  @NonNull
  public final View spacer;

  @NonNull
  public final PvDeviceFrameLayout device;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final Button skipButton;

  /**
   * Assigns the views without checks; bind is what ensures each argument was found.
   */
  public ActivitySetCalculatorBinding(@NonNull FrameLayout rootView,
      @NonNull PvGradientView gradient, @NonNull PvDeviceFrameLayout lockscreen, @NonNull LinearLayout content,
      @NonNull ImageView icon, @NonNull TextView title, @NonNull TextView description,
      @NonNull View spacer, @NonNull PvDeviceFrameLayout device, @NonNull LinearLayout buttons,
      @NonNull Button actionButton, @NonNull Button skipButton) {
    this.rootView = rootView;
    this.gradient = gradient;
    this.lockscreen = lockscreen;
    this.content = content;
    this.icon = icon;
    this.title = title;
    this.description = description;
    this.spacer = spacer;
    this.device = device;
    this.buttons = buttons;
    this.actionButton = actionButton;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetCalculatorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetCalculatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout root is returned; the attach happens below by hand and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_set_calculator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetCalculatorBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block, keeping id at the missing view's ID.
    missingId: {
      id = R.id.gradient;
      PvGradientView gradient = ViewBindings.findChildViewById(rootView, id);
      if (gradient == null) {
        break missingId;
      }

      id = R.id.lockscreen;
      PvDeviceFrameLayout lockscreen = ViewBindings.findChildViewById(rootView, id);
      if (lockscreen == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.spacer;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      // device is checked after spacer and before the button views, so if device and skipButton
      // are both absent, the error names device.
      id = R.id.device;
      PvDeviceFrameLayout device = ViewBindings.findChildViewById(rootView, id);
      if (device == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // Reached after all eleven lookups succeed; the cast throws ClassCastException if the root
      // is not a FrameLayout.
      return new ActivitySetCalculatorBinding((FrameLayout) rootView, gradient, lockscreen, content,
          icon, title, description, spacer, device, buttons, actionButton, skipButton);
    }
    // Converts the ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
