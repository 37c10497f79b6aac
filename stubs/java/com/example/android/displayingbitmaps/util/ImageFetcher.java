// Stand-in for the DisplayingBitmaps sample's ImageFetcher: downloads an image address off the main thread, decodes it scaled down, caches it and shows it in an ImageView.
package com.example.android.displayingbitmaps.util;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Unlike the sample's ImageFetcher, which builds on ImageResizer and ImageWorker, this stub stands
 * alone, keeps no HTTP disk cache and shows images without the sample's fade-in.
 */
public class ImageFetcher {

    private static final String TAG = "ImageFetcher";
    private static final int TIMEOUT_MS = 15000;

    /** Background workers for downloads; daemon threads so they never keep the VM alive. */
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });

    private final int imageSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The latest request token per view, so a reused view only shows its newest image. */
    private final Map<ImageView, Object> requests = new WeakHashMap<ImageView, Object>();
    private final Object pauseLock = new Object();
    private boolean pauseWork;
    private volatile boolean exitTasksEarly;
    private int loadingImageResId;
    private ImageCache imageCache;

    /** Images are decoded no smaller than needed to fill imageSize x imageSize pixels. */
    public ImageFetcher(Context context, int imageSize) {
        // The context is ignored; the sample uses it to check connectivity and place its HTTP
        // cache directory.
        this.imageSize = imageSize;
    }

    /** The drawable shown while an image is being fetched. */
    public void setLoadingImage(int resId) {
        loadingImageResId = resId;
    }

    /** Gives this fetcher a memory cache built from the params; the FragmentManager is not used. */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
    }

    /**
     * Shows the image at the address String.valueOf(data) in imageView: at once from the memory
     * cache, otherwise the loading image now and the downloaded image later on the main thread.
     */
    public void loadImage(Object data, final ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        final String address = String.valueOf(data);
        final Object token = new Object();
        synchronized (requests) {
            requests.put(imageView, token);
        }

        Bitmap cached = imageCache != null ? imageCache.get(address) : null;
        if (cached != null) {
            deliver(imageView, token, cached);
            return;
        }

        if (loadingImageResId != 0) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(imageView, token)) {
                        imageView.setImageResource(loadingImageResId);
                    }
                }
            });
        }

        // The sample runs each load as an AsyncTask and cancels older work on the same view; here
        // an outdated load is not cancelled but skipped or discarded through its request token.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                waitWhilePaused();
                Bitmap bitmap = null;
                if (!exitTasksEarly && isCurrent(imageView, token)) {
                    bitmap = imageCache != null ? imageCache.get(address) : null;
                    if (bitmap == null) {
                        // A cache miss downloads the whole image into memory; the sample first
                        // saves the download to its disk cache and decodes from that file.
                        bitmap = download(address);
                        if (bitmap != null && imageCache != null) {
                            imageCache.put(address, bitmap);
                        }
                    }
                }
                if (bitmap != null && !exitTasksEarly) {
                    deliver(imageView, token, bitmap);
                } else {
                    forget(imageView, token);
                }
            }
        });
    }

    /** While paused, background loads wait before downloading. */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    /** While set, pending loads are skipped and finished loads are not shown. Also ends any pause. */
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        setPauseWork(false);
    }

    /** Nothing to write out: the cache is in memory only. */
    public void flushCache() {
    }

    /** Empties the memory cache. */
    public void closeCache() {
        if (imageCache != null) {
            // This empties the memory cache; the sample's closeCache closes its disk caches
            // instead.
            imageCache.clear();
        }
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (pauseWork && !exitTasksEarly) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private boolean isCurrent(ImageView imageView, Object token) {
        synchronized (requests) {
            return requests.get(imageView) == token;
        }
    }

    private void forget(ImageView imageView, Object token) {
        synchronized (requests) {
            if (requests.get(imageView) == token) {
                requests.remove(imageView);
            }
        }
    }

    /** Sets the bitmap on the main thread if the view still wants this request's image. */
    private void deliver(final ImageView imageView, final Object token, final Bitmap bitmap) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(imageView, token)) {
                    forget(imageView, token);
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private Bitmap download(String address) {
        URLConnection connection = null;
        try {
            connection = new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code >= 400) {
                    Log.w(TAG, "HTTP " + code + " for " + address);
                    return null;
                }
            }
            byte[] bytes = readAll(connection.getInputStream());
            Bitmap bitmap = decodeSampled(bytes, imageSize);
            if (bitmap == null) {
                Log.w(TAG, "Could not decode image from " + address);
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Could not load image from " + address + ": " + e);
            return null;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Decodes with the largest power-of-two inSampleSize that keeps both sides at least size pixels. */
    private static Bitmap decodeSampled(byte[] bytes, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        int sampleSize = 1;
        if (size > 0) {
            while (options.outWidth / (sampleSize * 2) >= size
                    && options.outHeight / (sampleSize * 2) >= size) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
