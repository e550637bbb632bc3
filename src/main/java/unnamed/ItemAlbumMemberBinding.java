package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemAlbumMemberBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button buttonOverflow;

  @NonNull
  public final TextView textName;

  @NonNull
  public final View textYou;

  @NonNull
  public final View textRole;

  @NonNull
  public final TextView textCount;

  public ItemAlbumMemberBinding(@NonNull LinearLayout rootView, @NonNull Button buttonOverflow,
      @NonNull TextView textName, @NonNull View textYou, @NonNull View textRole,
      @NonNull TextView textCount) {
    this.rootView = rootView;
    this.buttonOverflow = buttonOverflow;
    this.textName = textName;
    this.textYou = textYou;
    this.textRole = textRole;
    this.textCount = textCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlbumMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlbumMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_album_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlbumMemberBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buttonOverflow;
      Button buttonOverflow = ViewBindings.findChildViewById(rootView, id);
      if (buttonOverflow == null) {
        break missingId;
      }

      id = R.id.textName;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.textYou;
      View textYou = ViewBindings.findChildViewById(rootView, id);
      if (textYou == null) {
        break missingId;
      }

      id = R.id.textRole;
      View textRole = ViewBindings.findChildViewById(rootView, id);
      if (textRole == null) {
        break missingId;
      }

      id = R.id.textCount;
      TextView textCount = ViewBindings.findChildViewById(rootView, id);
      if (textCount == null) {
        break missingId;
      }

      return new ItemAlbumMemberBinding((LinearLayout) rootView, buttonOverflow, textName, textYou,
          textRole, textCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
