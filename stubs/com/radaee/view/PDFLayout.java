// Stand-in for the Radaee PDF SDK's PDFLayout (a PDF renderer, not served): the stand-in view never
// zooms, so the zoom stays 1.
package com.radaee.view;

public class PDFLayout {
    public float vGetZoom() {
        return 1f;
    }
}
