// Stand-in for the DisplayingBitmaps sample's ImageCache: an in-memory LruCache of decoded bitmaps (no disk cache).
package com.example.android.displayingbitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

    /** Default memory cache size in kilobytes, used when no share of the VM memory is set. */
    private static final int DEFAULT_MEM_CACHE_SIZE_KB = 5 * 1024;

    private final LruCache<String, Bitmap> memoryCache;

    /**
     * The sample makes caches through getInstance and a retained fragment; this stub builds a new
     * one directly from the params.
     */
    ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Size in kilobytes, at least 1 so that every entry counts.
                int kb = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                return kb > 0 ? kb : 1;
            }
        };
    }

    Bitmap get(String key) {
        return memoryCache.get(key);
    }

    void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * Only memory is emptied; the sample's clearCache also clears its disk cache.
     */
    void clear() {
        memoryCache.evictAll();
    }

    /** Settings for an ImageCache. Only the memory cache is kept; the directory name is accepted and unused. */
    public static class ImageCacheParams {

        int memCacheSizeKb = DEFAULT_MEM_CACHE_SIZE_KB;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
        }

        /**
         * Sizes the memory cache to the given share (0.01 to 0.8) of the VM's maximum memory.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException(
                        "setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            long kb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024.0);
            memCacheSizeKb = (int) Math.max(1, Math.min(Integer.MAX_VALUE, kb));
        }
    }
}
