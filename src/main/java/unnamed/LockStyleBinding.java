/*
 * Holds typed references to the views of the lock_style layout so a screen reaches them without
 * lookups of its own. inflate builds the layout and passes its root to bind, which finds each
 * required child by id in a fixed order and either returns a binding holding all twelve or throws
 * a NullPointerException naming the first id it could not find. The root itself is not looked up
 * but cast, so it must be a FrameLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.lockscreen.PvGradientView;
import com.google.android.material.appbar.AppBarLayout;

public final class LockStyleBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final PvGradientView backgroundGradient;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final CardView previewCard;

  @NonNull
  public final ImageButton buttonExpandCollapse;

  @NonNull
  public final Button buttonEdit;

  @NonNull
  public final TextView textPremiumBadge;

  @NonNull
  public final LinearLayout stylePicker;

  @NonNull
  public final TextView premiumBadgeBottom;

  @NonNull
  public final RecyclerView lockStylesRecycler;

  public LockStyleBinding(@NonNull FrameLayout rootView, @NonNull PvGradientView backgroundGradient,
      @NonNull LinearLayout content, @NonNull AppBarLayout appBarLayout, @NonNull Button buttonBack,
      @NonNull Button buttonSave, @NonNull CardView previewCard,
      @NonNull ImageButton buttonExpandCollapse, @NonNull Button buttonEdit,
      @NonNull TextView textPremiumBadge, @NonNull LinearLayout stylePicker,
      @NonNull TextView premiumBadgeBottom, @NonNull RecyclerView lockStylesRecycler) {
    this.rootView = rootView;
    this.backgroundGradient = backgroundGradient;
    this.content = content;
    this.appBarLayout = appBarLayout;
    this.buttonBack = buttonBack;
    this.buttonSave = buttonSave;
    this.previewCard = previewCard;
    this.buttonExpandCollapse = buttonExpandCollapse;
    this.buttonEdit = buttonEdit;
    this.textPremiumBadge = textPremiumBadge;
    this.stylePicker = stylePicker;
    this.premiumBadgeBottom = premiumBadgeBottom;
    this.lockStylesRecycler = lockStylesRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LockStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against any container and the
    // view comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LockStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached and added afterwards, so parent must be non-null
    // whenever attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.lock_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LockStyleBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress, so on an early exit it names the view that was
    // missing.
    int id;
    // The labelled block gives one exit for all failures: any null lookup breaks to the error path
    // below, and only full success reaches the return inside.
    missingId: {
      id = R.id.backgroundGradient;
      // findChildViewById searches the root's children and their descendants; its generic result
      // is cast to the variable's type, so a view of another class throws ClassCastException here
      // rather than the missing-id error.
      PvGradientView backgroundGradient = ViewBindings.findChildViewById(rootView, id);
      if (backgroundGradient == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.previewCard;
      CardView previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      id = R.id.buttonExpandCollapse;
      ImageButton buttonExpandCollapse = ViewBindings.findChildViewById(rootView, id);
      if (buttonExpandCollapse == null) {
        break missingId;
      }

      id = R.id.buttonEdit;
      Button buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.textPremiumBadge;
      TextView textPremiumBadge = ViewBindings.findChildViewById(rootView, id);
      if (textPremiumBadge == null) {
        break missingId;
      }

      id = R.id.stylePicker;
      LinearLayout stylePicker = ViewBindings.findChildViewById(rootView, id);
      if (stylePicker == null) {
        break missingId;
      }

      id = R.id.premiumBadgeBottom;
      TextView premiumBadgeBottom = ViewBindings.findChildViewById(rootView, id);
      if (premiumBadgeBottom == null) {
        break missingId;
      }

      id = R.id.lockStylesRecycler;
      RecyclerView lockStylesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (lockStylesRecycler == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order, since several parameters
      // share a type, such as the three Buttons.
      return new LockStyleBinding((FrameLayout) rootView, backgroundGradient, content, appBarLayout,
          buttonBack, buttonSave, previewCard, buttonExpandCollapse, buttonEdit, textPremiumBadge,
          stylePicker, premiumBadgeBottom, lockStylesRecycler);
    }
    // getResourceName gives the id in package:type/entry form, so a failed previewCard lookup
    // yields a name ending in id/previewCard.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
