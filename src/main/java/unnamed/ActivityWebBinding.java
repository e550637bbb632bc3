/*
 * Gives the web screen typed access to its root LinearLayout and nine views: the toolbar, a
 * progress bar, the WebView, an error group with its image, text and retry button, the app bar and
 * a content view. inflate creates the activity_web layout and passes its root to bind, which a
 * caller holding a root can also use directly. bind resolves every child by id and throws for the
 * first one it cannot find, so all fields of an instance it returns are set; that includes the
 * error views, which must exist in the layout even when no error is shown.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import com.google.android.material.appbar.AppBarLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final WebView web;

  @NonNull
  public final LinearLayout errorGroup;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final View content;

  /**
   * Accepts the views as given without checking them; bind is the route that guarantees each one
   * was found under the root.
   */
  public ActivityWebBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull ProgressBar progress, @NonNull WebView web, @NonNull LinearLayout errorGroup,
      @NonNull ImageView errorImage, @NonNull TextView errorText, @NonNull Button retryButton, @NonNull AppBarLayout appBar, @NonNull View content) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.progress = progress;
    this.web = web;
    this.errorGroup = errorGroup;
    this.errorImage = errorImage;
    this.errorText = errorText;
    this.retryButton = retryButton;
    this.appBar = appBar;
    this.content = content;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; the root is added to it below, and only
    // when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order sets which id a failure reports: toolbar is checked first and content last,
    // so a layout missing both the toolbar and the app bar is reported as missing the toolbar.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.web;
      WebView web = ViewBindings.findChildViewById(rootView, id);
      if (web == null) {
        break missingId;
      }

      id = R.id.errorGroup;
      LinearLayout errorGroup = ViewBindings.findChildViewById(rootView, id);
      if (errorGroup == null) {
        break missingId;
      }

      id = R.id.errorImage;
      ImageView errorImage = ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.appBar;

      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);

      if (appBar == null) {

        break missingId;

      }


      // content is typed as a plain View, so whatever view carries this id satisfies the lookup.
      id = R.id.content;

      View content = ViewBindings.findChildViewById(rootView, id);

      if (content == null) {

        break missingId;

      }


      // The cast requires the layout's root to be a LinearLayout; a different root type throws
      // ClassCastException here.
      return new ActivityWebBinding((LinearLayout) rootView, toolbar, progress, web, errorGroup,
          errorImage, errorText, retryButton, appBar, content);
    }
    // The message carries the full resource name of the id left by the failed step, for example
    // one ending in id/retryButton when only the retry button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
