/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by URL. Once the total byte size
 * goes over capacity, the least recently used bitmaps are evicted.
 */
package ru.galtavan.mobapp.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class UImageCache extends LruCache<String, Bitmap>
        implements ImageLoader.ImageCache {

    private static final String TAG = "UImageCache";

    public UImageCache() {
        // an eighth of the maximum heap, in megabytes
        this((int) (Runtime.getRuntime().maxMemory() / 1024L / 1024L / 8L));
    }

    public UImageCache(int sizeInMegabytes) {
        // Capacity is counted in bytes to match sizeOf. A 256 MB heap gives 32 MB, which is
        // 33554432 bytes. The int product stays in range only for sizes below 2048 MB.
        super(sizeInMegabytes * 1024 * 1024);
        Logger.logD(TAG, String.format("UImageCache size is %d MB", sizeInMegabytes));
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    @Override
    public Bitmap getBitmap(String url) {
        Logger.logD(TAG, String.format("image cache size is %d MB", size() / 1024 / 1024));
        // Returns null on a miss.
        return get(url);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
