package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ShareSheetBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final View thumbnailSecondaryFrame;

  @NonNull
  public final View thumbnailSecondary;

  @NonNull
  public final RecyclerView appShareRecycler;

  @NonNull
  public final View textPreparing;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button buttonClose;

  public ShareSheetBinding(@NonNull LinearLayout rootView, @NonNull ImageView thumbnail,
      @NonNull View thumbnailSecondaryFrame, @NonNull View thumbnailSecondary,
      @NonNull RecyclerView appShareRecycler, @NonNull View textPreparing,
      @NonNull ProgressBar progress, @NonNull Button buttonClose) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.thumbnailSecondaryFrame = thumbnailSecondaryFrame;
    this.thumbnailSecondary = thumbnailSecondary;
    this.appShareRecycler = appShareRecycler;
    this.textPreparing = textPreparing;
    this.progress = progress;
    this.buttonClose = buttonClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.share_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.thumbnailSecondaryFrame;
      View thumbnailSecondaryFrame = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailSecondaryFrame == null) {
        break missingId;
      }

      id = R.id.thumbnailSecondary;
      View thumbnailSecondary = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailSecondary == null) {
        break missingId;
      }

      id = R.id.appShareRecycler;
      RecyclerView appShareRecycler = ViewBindings.findChildViewById(rootView, id);
      if (appShareRecycler == null) {
        break missingId;
      }

      id = R.id.textPreparing;
      View textPreparing = ViewBindings.findChildViewById(rootView, id);
      if (textPreparing == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      return new ShareSheetBinding((LinearLayout) rootView, thumbnail, thumbnailSecondaryFrame,
          thumbnailSecondary, appShareRecycler, textPreparing, progress, buttonClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
