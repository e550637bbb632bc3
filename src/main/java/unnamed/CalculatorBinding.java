package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CalculatorBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SwitchCompat renameSwitch;

  @NonNull
  public final SwitchCompat iconSwitch;

  @NonNull
  public final SwitchCompat featureSwitch;

  @NonNull
  public final FrameLayout premiumBanner;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView description;

  @NonNull
  public final View appBar;

  @NonNull
  public final LinearLayout tutorialContainer;

  public CalculatorBinding(@NonNull LinearLayout rootView, @NonNull SwitchCompat renameSwitch,
      @NonNull SwitchCompat iconSwitch, @NonNull SwitchCompat featureSwitch,
      @NonNull FrameLayout premiumBanner, @NonNull Toolbar toolbar, @NonNull TextView description,
      @NonNull View appBar, @NonNull LinearLayout tutorialContainer) {
    this.rootView = rootView;
    this.renameSwitch = renameSwitch;
    this.iconSwitch = iconSwitch;
    this.featureSwitch = featureSwitch;
    this.premiumBanner = premiumBanner;
    this.toolbar = toolbar;
    this.description = description;
    this.appBar = appBar;
    this.tutorialContainer = tutorialContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalculatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalculatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.calculator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalculatorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.renameSwitch;
      SwitchCompat renameSwitch = ViewBindings.findChildViewById(rootView, id);
      if (renameSwitch == null) {
        break missingId;
      }

      id = R.id.iconSwitch;
      SwitchCompat iconSwitch = ViewBindings.findChildViewById(rootView, id);
      if (iconSwitch == null) {
        break missingId;
      }

      id = R.id.featureSwitch;
      SwitchCompat featureSwitch = ViewBindings.findChildViewById(rootView, id);
      if (featureSwitch == null) {
        break missingId;
      }

      id = R.id.premiumBanner;
      FrameLayout premiumBanner = ViewBindings.findChildViewById(rootView, id);
      if (premiumBanner == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.appBar;
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.tutorialContainer;
      LinearLayout tutorialContainer = ViewBindings.findChildViewById(rootView, id);
      if (tutorialContainer == null) {
        break missingId;
      }

      return new CalculatorBinding((LinearLayout) rootView, renameSwitch, iconSwitch, featureSwitch,
          premiumBanner, toolbar, description, appBar, tutorialContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
