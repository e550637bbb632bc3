/*
 * Binds tip views that are inflated straight into a caller's container. The container itself
 * becomes the root, and the two image views and two text views are found among its children. There
 * is no detached inflate, so the views always land in the given parent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BrowserTipBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView overlay;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView body;

  public BrowserTipBinding(@NonNull View rootView, @NonNull ImageView overlay,
      @NonNull ImageView icon, @NonNull TextView title, @NonNull TextView body) {
    this.rootView = rootView;
    this.overlay = overlay;
    this.icon = icon;
    this.title = title;
    this.body = body;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowserTipBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The parent is required because the layout's views are added into it. A null parent fails
    // here with the message "parent" before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent. parent therefore holds the new views
    // afterwards, and bind runs on parent, not on the inflated result.
    inflater.inflate(R.layout.browser_tip, parent);
    return bind(parent);
  }

  @NonNull
  public static BrowserTipBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.overlay;
      ImageView overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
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

      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      // rootView is kept uncast, so any view type works as the root. If parent already held views
      // with the same ids, each lookup returns the first match in child order.
      return new BrowserTipBinding(rootView, overlay, icon, title, body);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
