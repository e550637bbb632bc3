/*
 * Binds the welcome layout. inflate builds it, optionally attaches it to a parent, and passes the
 * root to bind. bind finds the eight child views by id and casts the root to FrameLayout,
 * returning a binding whose final fields never change. A missing id makes bind throw, naming that
 * id, before any binding exists.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WelcomeBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Typed as plain View, so a view of any class under this id binds.
   */
  @NonNull
  public final View background;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView wordmark;

  @NonNull
  public final TextView slogan;

  @NonNull
  public final FrameLayout tutorialContainer;

  @NonNull
  public final Button tourButton;

  @NonNull
  public final Button skipButton;

  /**
   * Required like the others: a welcome layout without this view fails in bind.
   */
  @NonNull
  public final Button switchboardOverrides;

  public WelcomeBinding(@NonNull FrameLayout rootView, @NonNull View background,
      @NonNull ImageView icon, @NonNull TextView wordmark, @NonNull TextView slogan,
      @NonNull FrameLayout tutorialContainer, @NonNull Button tourButton,
      @NonNull Button skipButton, @NonNull Button switchboardOverrides) {
    this.rootView = rootView;
    this.background = background;
    this.icon = icon;
    this.wordmark = wordmark;
    this.slogan = slogan;
    this.tutorialContainer = tutorialContainer;
    this.tourButton = tourButton;
    this.skipButton = skipButton;
    this.switchboardOverrides = switchboardOverrides;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's layout parameters are not resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the parent only supplies layout params; attachToParent true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block exits to the throw on the first null lookup, and id then names that view.
    missingId: {
      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.wordmark;
      TextView wordmark = ViewBindings.findChildViewById(rootView, id);
      if (wordmark == null) {
        break missingId;
      }

      id = R.id.slogan;
      TextView slogan = ViewBindings.findChildViewById(rootView, id);
      if (slogan == null) {
        break missingId;
      }

      id = R.id.tutorialContainer;
      FrameLayout tutorialContainer = ViewBindings.findChildViewById(rootView, id);
      if (tutorialContainer == null) {
        break missingId;
      }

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

      id = R.id.switchboardOverrides;
      Button switchboardOverrides = ViewBindings.findChildViewById(rootView, id);
      if (switchboardOverrides == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a FrameLayout.
      return new WelcomeBinding((FrameLayout) rootView, background, icon, wordmark, slogan,
          tutorialContainer, tourButton, skipButton, switchboardOverrides);
    }
    // getResourceName turns the int id back into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
