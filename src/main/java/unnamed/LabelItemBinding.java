/*
 * Binds the label_item layout, whose root is itself a TextView. There are no child lookups: bind
 * only checks the root for null and casts it. The inflate overloads inflate the layout and then
 * call bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class LabelItemBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  public LabelItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LabelItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LabelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.label_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LabelItemBinding bind(@NonNull View rootView) {
    // The explicit check turns a null root into a NullPointerException with the message
    // "rootView", even though the parameter is marked NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // If the inflated root is not a TextView, this cast throws ClassCastException.
    return new LabelItemBinding((TextView) rootView);
  }
}
