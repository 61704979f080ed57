/*
 * Stand-in for android-pdfview (com.joanzapata.pdfview.PDFView), which no registry here serves.
 * A View that shows a PDF file through android.graphics.pdf.PdfRenderer: fromFile(file).load() opens
 * it, the pages are drawn one under the other at the view's width, and a vertical drag scrolls them.
 * Only the pages on screen are kept rendered. A file that cannot be opened is logged and shows nothing.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;

/**
 * Pages only scroll vertically at the view's width, with no zoom, unlike android-pdfview, which
 * also zooms and draws pages through its own decoder rather than the platform PdfRenderer.
 */
public class PDFView extends View {
    private static final String TAG = "PDFView";

    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mRenderer;
    /** Height / width of each page. */
    private float[] mPageRatios = new float[0];
    private final SparseArray<Bitmap> mPageBitmaps = new SparseArray<>();
    private final int mPageGap;
    private int mScrollY;
    private float mLastY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPageGap = Math.round(4 * getResources().getDisplayMetrics().density);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File mFile;

        private Configurator(File file) {
            mFile = file;
        }

        /**
         * The file is opened and measured on the calling thread before load returns, whereas
         * android-pdfview decodes in the background; its Configurator also takes more options,
         * such as listeners, before load.
         */
        public void load() {
            open(mFile);
        }
    }

    private void open(File file) {
        close();
        try {
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFileDescriptor);
            float[] ratios = new float[mRenderer.getPageCount()];
            for (int i = 0; i < ratios.length; i++) {
                PdfRenderer.Page page = mRenderer.openPage(i);
                ratios[i] = (float) page.getHeight() / page.getWidth();
                page.close();
            }
            mPageRatios = ratios;
        } catch (IOException | RuntimeException e) {
            // Not a PDF, a protected one, no file, or no platform renderer (a JVM host).
            Log.e(TAG, "cannot open " + file, e);
            close();
        }
        mScrollY = 0;
        invalidate();
    }

    private void close() {
        for (int i = 0; i < mPageBitmaps.size(); i++) {
            mPageBitmaps.valueAt(i).recycle();
        }
        mPageBitmaps.clear();
        mPageRatios = new float[0];
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        if (mFileDescriptor != null) {
            try {
                mFileDescriptor.close();
            } catch (IOException e) {
                Log.w(TAG, "close", e);
            }
            mFileDescriptor = null;
        }
    }

    private int pageHeight(int index) {
        return Math.round(getWidth() * mPageRatios[index]);
    }

    private int contentHeight() {
        int total = 0;
        for (int i = 0; i < mPageRatios.length; i++) {
            total += pageHeight(i) + mPageGap;
        }
        return total;
    }

    /** The page rendered at the view's width, rendered again when the width has changed. */
    private Bitmap pageBitmap(int index, int width, int height) {
        Bitmap bitmap = mPageBitmaps.get(index);
        if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        PdfRenderer.Page page = mRenderer.openPage(index);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        mPageBitmaps.put(index, bitmap);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        if (mRenderer == null || width <= 0) {
            return;
        }
        int top = -mScrollY;
        for (int i = 0; i < mPageRatios.length; i++) {
            int height = pageHeight(i);
            if (height > 0 && top + height > 0 && top < getHeight()) {
                canvas.drawBitmap(pageBitmap(i, width, height), 0, top, null);
            } else {
                Bitmap offScreen = mPageBitmaps.get(i);
                if (offScreen != null) {
                    offScreen.recycle();
                    mPageBitmaps.remove(i);
                }
            }
            top += height + mPageGap;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int maxScroll = Math.max(0, contentHeight() - getHeight());
                mScrollY = Math.max(0, Math.min(maxScroll, mScrollY + Math.round(mLastY - event.getY())));
                mLastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        close();
        super.onDetachedFromWindow();
    }
}
