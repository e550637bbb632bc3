package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LockStyleBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final View backgroundGradient;

  @NonNull
  public final RecyclerView lockStylesRecycler;

  @NonNull
  public final ImageView buttonExpandCollapse;

  @NonNull
  public final Button buttonEdit;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final FrameLayout previewCard;

  @NonNull
  public final View textPremiumBadge;

  @NonNull
  public final View premiumBadgeBottom;

  @NonNull
  public final View content;

  @NonNull
  public final View stylePicker;

  @NonNull
  public final LinearLayout appBarLayout;

  public LockStyleBinding(@NonNull LinearLayout rootView, @NonNull Button buttonBack,
      @NonNull View backgroundGradient, @NonNull RecyclerView lockStylesRecycler,
      @NonNull ImageView buttonExpandCollapse, @NonNull Button buttonEdit,
      @NonNull Button buttonSave, @NonNull FrameLayout previewCard, @NonNull View textPremiumBadge,
      @NonNull View premiumBadgeBottom, @NonNull View content, @NonNull View stylePicker,
      @NonNull LinearLayout appBarLayout) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.backgroundGradient = backgroundGradient;
    this.lockStylesRecycler = lockStylesRecycler;
    this.buttonExpandCollapse = buttonExpandCollapse;
    this.buttonEdit = buttonEdit;
    this.buttonSave = buttonSave;
    this.previewCard = previewCard;
    this.textPremiumBadge = textPremiumBadge;
    this.premiumBadgeBottom = premiumBadgeBottom;
    this.content = content;
    this.stylePicker = stylePicker;
    this.appBarLayout = appBarLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LockStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LockStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lock_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LockStyleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.backgroundGradient;
      View backgroundGradient = ViewBindings.findChildViewById(rootView, id);
      if (backgroundGradient == null) {
        break missingId;
      }

      id = R.id.lockStylesRecycler;
      RecyclerView lockStylesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (lockStylesRecycler == null) {
        break missingId;
      }

      id = R.id.buttonExpandCollapse;
      ImageView buttonExpandCollapse = ViewBindings.findChildViewById(rootView, id);
      if (buttonExpandCollapse == null) {
        break missingId;
      }

      id = R.id.buttonEdit;
      Button buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.previewCard;
      FrameLayout previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      id = R.id.textPremiumBadge;
      View textPremiumBadge = ViewBindings.findChildViewById(rootView, id);
      if (textPremiumBadge == null) {
        break missingId;
      }

      id = R.id.premiumBadgeBottom;
      View premiumBadgeBottom = ViewBindings.findChildViewById(rootView, id);
      if (premiumBadgeBottom == null) {
        break missingId;
      }

      id = R.id.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.stylePicker;
      View stylePicker = ViewBindings.findChildViewById(rootView, id);
      if (stylePicker == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      LinearLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      return new LockStyleBinding((LinearLayout) rootView, buttonBack, backgroundGradient,
          lockStylesRecycler, buttonExpandCollapse, buttonEdit, buttonSave, previewCard,
          textPremiumBadge, premiumBadgeBottom, content, stylePicker, appBarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
