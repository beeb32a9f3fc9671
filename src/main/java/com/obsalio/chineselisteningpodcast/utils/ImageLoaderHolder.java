package com.obsalio.chineselisteningpodcast.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ImageLoaderHolder {
    private static ImageLoader imageLoader;
    private static LruCache<String, Bitmap> bitmapCache;

    public static ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            // The context is used only on the first call; later calls return the existing loader
            // whatever context is passed.
            final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

            // sizeOf counts bytes, so the limit is in bytes: an eighth of the memory class. A
            // memory class of 64 gives 64*1024*1024/8 = 8 MB.
            int maxKb = memClass * 1024 * 1024;
            int limit = maxKb / 8;

            bitmapCache = new LruCache<String, Bitmap>(limit) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return bitmapSize(key, value);
                }

                protected int bitmapSize(String key, Bitmap value) {
                    // Bytes per row times rows gives the pixel memory in bytes, matching the
                    // byte-based limit.
                    return value.getRowBytes() * value.getHeight();
                }
            };

            imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    // create bitmap from sdcard if local path
                    if (url.contains("file://")) {
                        url = url.substring(url.indexOf("file://") + 7);

                        return BitmapFactory.decodeFile(url);
                    }

                    return bitmapCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    bitmapCache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
