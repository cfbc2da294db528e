// Stand-in for the PDF viewer library's draw listener (com.joanzapata.pdfview).
package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
