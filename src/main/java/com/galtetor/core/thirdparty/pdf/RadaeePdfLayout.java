/*
 * Extends the Radaee layout view to expose its current zoom factor, read from the layout object
 * that the base class holds privately, through reflection set up once in the constructor.
 */
package com.galtetor.core.thirdparty.pdf;

import android.content.Context;
import android.util.AttributeSet;

import com.radaee.reader.PDFLayoutView;
import com.radaee.view.PDFLayout;

import java.lang.reflect.Field;

public class RadaeePdfLayout extends PDFLayoutView {
    public Field layoutField;

    public RadaeePdfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutField();
    }

    // The layout is kept in a private field of PDFLayoutView, so it is read via reflection.
    public final void initLayoutField() {
        try {
            layoutField = PDFLayoutView.class.getDeclaredField("m_layout");
            // Needed so get() can read the private field.
            layoutField.setAccessible(true);
        } catch (NoSuchFieldException ignored) {
        }
    }

    public float getCurrentZoomLevel() {
        try {
            // Reads this view's own layout instance, not a static value.
            PDFLayout layout = (PDFLayout) layoutField.get(this);
            return layout.vGetZoom();
        } catch (IllegalAccessException e) {
            // Falls back to a zoom of 1 when reflective access is refused.
            return 1.f;
        }
    }
}
