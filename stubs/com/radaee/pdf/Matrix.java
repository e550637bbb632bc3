// Stand-in for the Radaee PDF SDK's Matrix (a PDF renderer, not served): scale and offset from page
// points to bitmap pixels.
package com.radaee.pdf;

import android.graphics.RectF;

public class Matrix {
    private final float scaleX;
    private final float scaleY;
    private final float x0;
    private final float y0;

    public Matrix(float scaleX, float scaleY, float x0, float y0) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.x0 = x0;
        this.y0 = y0;
    }

    /** Where a page of the given size lands. */
    RectF map(float width, float height) {
        RectF rect = new RectF(x0, y0, x0 + width * scaleX, y0 + height * scaleY);
        rect.sort();
        return rect;
    }

    public void Destroy() {
    }
}
