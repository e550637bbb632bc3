/*
 * Gives typed access to the views of the attempt_item layout: a photo, three text views and a
 * PvPatternView inside a MaterialCardView root. inflate loads the layout and passes its root to
 * bind, which finds each child by id in the order photo, date, time, pin, pattern, and builds the
 * binding only when all five exist. The first missing child ends binding with a
 * NullPointerException naming its resource.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.lockscreen.PvPatternView;
import com.google.android.material.card.MaterialCardView;

public final class AttemptItemBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView pin;

  @NonNull
  public final PvPatternView pattern;

  public AttemptItemBinding(@NonNull MaterialCardView rootView, @NonNull ImageView photo,
      @NonNull TextView date, @NonNull TextView time, @NonNull TextView pin,
      @NonNull PvPatternView pattern) {
    this.rootView = rootView;
    this.photo = photo;
    this.date = date;
    this.time = time;
    this.pin = pin;
    this.pattern = pattern;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AttemptItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttemptItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout's root rather than the parent; with
    // attachToParent true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.attempt_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttemptItemBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.photo;
      // findChildViewById searches the root's children and their descendants but not the root
      // itself.
      ImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.pin;
      TextView pin = ViewBindings.findChildViewById(rootView, id);
      if (pin == null) {
        break missingId;
      }

      id = R.id.pattern;
      PvPatternView pattern = ViewBindings.findChildViewById(rootView, id);
      if (pattern == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a MaterialCardView.
      return new AttemptItemBinding((MaterialCardView) rootView, photo, date, time, pin, pattern);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
