package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WelcomeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button tourButton;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final View wordmark;

  @NonNull
  public final TextView slogan;

  @NonNull
  public final View background;

  @NonNull
  public final LinearLayout tutorialContainer;

  @NonNull
  public final View switchboardOverrides;

  public WelcomeBinding(@NonNull LinearLayout rootView, @NonNull Button tourButton,
      @NonNull Button skipButton, @NonNull ImageView icon, @NonNull View wordmark,
      @NonNull TextView slogan, @NonNull View background, @NonNull LinearLayout tutorialContainer,
      @NonNull View switchboardOverrides) {
    this.rootView = rootView;
    this.tourButton = tourButton;
    this.skipButton = skipButton;
    this.icon = icon;
    this.wordmark = wordmark;
    this.slogan = slogan;
    this.background = background;
    this.tutorialContainer = tutorialContainer;
    this.switchboardOverrides = switchboardOverrides;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tourButton;
      Button tourButton = ViewBindings.findChildViewById(rootView, id);
      if (tourButton == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.wordmark;
      View wordmark = ViewBindings.findChildViewById(rootView, id);
      if (wordmark == null) {
        break missingId;
      }

      id = R.id.slogan;
      TextView slogan = ViewBindings.findChildViewById(rootView, id);
      if (slogan == null) {
        break missingId;
      }

      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.tutorialContainer;
      LinearLayout tutorialContainer = ViewBindings.findChildViewById(rootView, id);
      if (tutorialContainer == null) {
        break missingId;
      }

      id = R.id.switchboardOverrides;
      View switchboardOverrides = ViewBindings.findChildViewById(rootView, id);
      if (switchboardOverrides == null) {
        break missingId;
      }

      return new WelcomeBinding((LinearLayout) rootView, tourButton, skipButton, icon, wordmark,
          slogan, background, tutorialContainer, switchboardOverrides);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
