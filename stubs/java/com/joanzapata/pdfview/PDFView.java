// Stand-in for the PDF viewer library's view (com.joanzapata.pdfview): counts the pages with PDFBox and draws the page number on white.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

/**
 * Reads only the page count with PDFBox on load and draws the text "page / count" on white, where
 * the library renders the PDF pages themselves; nothing here changes the page after load.
 */
public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPage = 0;
    private int pageCount = 0;
    private OnDrawListener onDrawListener = null;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (pageCount > 0) {
            canvas.drawText(currentPage + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
            if (onDrawListener != null) {
                onDrawListener.onLayerDrawn(canvas, getWidth(), getHeight(), currentPage);
            }
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener = null;
        private OnLoadCompleteListener onLoadCompleteListener = null;
        private OnDrawListener onDrawListener = null;

        private Configurator(File file) {
            this.file = file;
        }

        /** 1-based. */
        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDrawListener = listener;
            return this;
        }

        /**
         * The flag is ignored in this stub, so no minimap is ever drawn, unlike the library, which
         * can show one.
         */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        /**
         * This and enableSwipe ignore their flags, so the view never moves between pages by touch,
         * unlike the library.
         */
        public Configurator swipeVertical(boolean vertical) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        /**
         * Reads the file on the calling thread; the view and the listeners are updated on the UI
         * thread.
         */
        public void load() throws IOException {
            final int pages;
            PDDocument document = PDDocument.load(file);
            try {
                pages = document.getNumberOfPages();
            } finally {
                document.close();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    pageCount = pages;
                    currentPage = Math.max(1, Math.min(defaultPage, pages));
                    PDFView.this.onDrawListener = onDrawListener;
                    if (onLoadCompleteListener != null) {
                        onLoadCompleteListener.loadComplete(pages);
                    }
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageChanged(currentPage, pages);
                    }
                    invalidate();
                }
            });
        }
    }
}
