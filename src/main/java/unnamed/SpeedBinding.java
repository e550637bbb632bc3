/*
 * Binds the views of the speed layout: a label, decrease and increase buttons, a slider and a loop
 * switch, all under a LinearLayout root. inflate builds the layout, then hands it to bind. bind
 * looks up each view by ID and returns a binding holding them. If any view is missing, bind throws
 * with that view's resource name.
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

import com.google.android.material.slider.Slider;

public final class SpeedBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView speedLabel;

  @NonNull
  public final Button decreaseButton;

  @NonNull
  public final Slider speedSlider;

  @NonNull
  public final Button increaseButton;

  @NonNull
  public final SwitchCompat loopSwitch;

  public SpeedBinding(@NonNull LinearLayout rootView, @NonNull TextView speedLabel,
      @NonNull Button decreaseButton, @NonNull Slider speedSlider, @NonNull Button increaseButton,
      @NonNull SwitchCompat loopSwitch) {
    this.rootView = rootView;
    this.speedLabel = speedLabel;
    this.decreaseButton = decreaseButton;
    this.speedSlider = speedSlider;
    this.increaseButton = increaseButton;
    this.loopSwitch = loopSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached during inflation. When attachToParent is true, it is added to
    // parent afterwards, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.speed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpeedBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching. Breaking out of the labelled block therefore leaves id
    // naming the first view that was not found, and the lookups stop there.
    missingId: {
      id = R.id.speedLabel;
      TextView speedLabel = ViewBindings.findChildViewById(rootView, id);
      if (speedLabel == null) {
        break missingId;
      }

      id = R.id.decreaseButton;
      Button decreaseButton = ViewBindings.findChildViewById(rootView, id);
      if (decreaseButton == null) {
        break missingId;
      }

      id = R.id.speedSlider;
      Slider speedSlider = ViewBindings.findChildViewById(rootView, id);
      if (speedSlider == null) {
        break missingId;
      }

      id = R.id.increaseButton;
      Button increaseButton = ViewBindings.findChildViewById(rootView, id);
      if (increaseButton == null) {
        break missingId;
      }

      id = R.id.loopSwitch;
      SwitchCompat loopSwitch = ViewBindings.findChildViewById(rootView, id);
      if (loopSwitch == null) {
        break missingId;
      }

      // The root passed to bind must itself be a LinearLayout. The cast throws otherwise.
      return new SpeedBinding((LinearLayout) rootView, speedLabel, decreaseButton, speedSlider,
          increaseButton, loopSwitch);
    }
    // The missing ID is turned into its resource name so that the exception says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
