/*
 * Base for Glide bitmap transformations. It checks the requested size, replaces original-size
 * requests with the bitmap's own dimensions, and passes the work to the subclass's transformBitmap
 * along with the pool from ImageLoader.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

public abstract class BitmapTransformation2 implements Transformation<Bitmap> {
  @Override
  @NonNull
  public final Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
    if (!Util.isValidDimensions(outWidth, outHeight)) {
      throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
    } else {
      BitmapPool pool = ImageLoader.get(context).getBitmapPool();
      Bitmap bitmap = resource.get();
      // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL marker; for example, a 640×480 bitmap requested
      // at SIZE_ORIGINAL by 200 is transformed at 640 by 200.
      if (outWidth == Integer.MIN_VALUE) {
        outWidth = bitmap.getWidth();
      }

      if (outHeight == Integer.MIN_VALUE) {
        outHeight = bitmap.getHeight();
      }

      Bitmap b = this.transformBitmap(pool, bitmap, outWidth, outHeight);
      // If the subclass returns the input bitmap, the original resource is kept; any other bitmap
      // is wrapped in a new BitmapResource tied to the pool.
      return bitmap.equals(b) ? resource : BitmapResource.obtain(b, pool);
    }
  }

  public abstract Bitmap transformBitmap(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight);
}
