/*
 * An ImageButton that keeps two visibilities apart. Every change reaches the view, but only
 * changes marked as user ones are recorded, so getUserSetVisibility reports the last requested
 * state even after internal hides.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.widget.ImageButton;

import androidx.annotation.RestrictTo;

/**
 * An image button that remembers the visibility last set through {@link #setVisibility(int)}.
 */
@SuppressLint("AppCompatCustomView")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UserVisibilityImageButton extends ImageButton {

  public int userVisibility;

  @Override
  public void setVisibility(int visibility) {
    setVisibilityInternal(visibility, true);
  }

  /**
   * With isUser false the view changes but userVisibility keeps its old value.
   */
  public final void setVisibilityInternal(int visibility, boolean isUser) {
    super.setVisibility(visibility);
    if (isUser) {
      userVisibility = visibility;
    }
  }

  public final int getUserSetVisibility() {
    return userVisibility;
  }

  protected UserVisibilityImageButton() {
    super(null);
  }
}
