/*
 * Wraps a Drawable as a Resource through ResourceWrapper, with wrap returning null for a null
 * drawable, recycle doing nothing, and the class and size taken from the drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class DrawableResource2 extends ResourceWrapper<Drawable> {
  @Nullable
  public static Resource<Drawable> wrap(@Nullable Drawable drawable) {
    if (drawable != null) {
      return new DrawableResource2(drawable);
    }

    return null;
  }

  public DrawableResource2(Drawable drawable) {
    super(drawable);
  }

  @Override
  public void recycle() {
    // Do nothing.
  }

  @NonNull
  @Override
  public Class<Drawable> getResourceClass() {
    // Returns the drawable's runtime class, such as a subclass, not Drawable.class itself.
    return (Class<Drawable>) drawable.getClass();
  }

  @Override
  public int getSize() {
    // Estimates four bytes per pixel. Intrinsic sizes are -1 for drawables without one, so 100x-1
    // gives -400 and max clamps it to 1; 100x50 gives 20000.
    return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
  }

}
