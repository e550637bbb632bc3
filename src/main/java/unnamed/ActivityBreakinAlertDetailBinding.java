/*
 * Binds the activity_breakin_alert_detail layout: a LinearLayout root holding an app bar, a
 * toolbar and an image view named attemptImage. inflate inflates that layout and passes the root
 * to bind. bind finds the three children in order and throws a NullPointerException naming the
 * first one missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class ActivityBreakinAlertDetailBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView attemptImage;

  public ActivityBreakinAlertDetailBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull Toolbar toolbar, @NonNull ImageView attemptImage) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.attemptImage = attemptImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBreakinAlertDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBreakinAlertDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, because the root is added with parent.addView
    // and not by the inflater.
    View root = inflater.inflate(R.layout.activity_breakin_alert_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBreakinAlertDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // toolbar is looked up from the root like the others, not through appBar, so it is found
      // wherever it sits below the root.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.attemptImage;
      ImageView attemptImage = ViewBindings.findChildViewById(rootView, id);
      if (attemptImage == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the three lookups succeed.
      return new ActivityBreakinAlertDetailBinding((LinearLayout) rootView, appBar, toolbar,
          attemptImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
