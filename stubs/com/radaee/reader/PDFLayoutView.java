// Stand-in for the Radaee PDF SDK's PDFLayoutView (a PDF renderer, not served): it shows the opened
// document's first page as a plain white sheet fitted to the view, and reports a tap as a tap on
// blank space.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.PDFLayout;

public class PDFLayoutView extends View {
    /** Events of the shown document. */
    public interface PDFLayoutListener {
        void OnPDFBlankTapped(int pageno);

        void OnPDFZoomEnd();
    }

    private final PDFLayout m_layout = new PDFLayout();
    private Document document;
    private PDFLayoutListener listener;
    private final Paint paint = new Paint();

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void PDFSetBmpFormat(Bitmap.Config format) {
    }

    public void PDFOpen(Document document, PDFLayoutListener listener) {
        this.document = document;
        this.listener = listener;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (document == null) return;
        float width = document.GetPageWidth(0);
        float height = document.GetPageHeight(0);
        float scale = Math.min(getWidth() / width, getHeight() / height);
        float left = (getWidth() - width * scale) / 2;
        float top = (getHeight() - height * scale) / 2;
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, left + width * scale, top + height * scale, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.OnPDFBlankTapped(0);
        }
        return true;
    }
}
