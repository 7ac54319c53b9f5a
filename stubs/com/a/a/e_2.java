// Stand-in for an image-loading library's loader under its ProGuard name (com.a.a.e_2):
// e_2.a(activity) / e_2.b(context) give a loader, loader.a(uri) a request, and the request is
// set up by chaining (a(w, h) size, a() centre crop, a(drawable) placeholder) and ended by
// a(imageView). Every caller hands it a video file's Uri.fromFile: the picture is a frame of the
// video, cropped, made off the main thread and set on the view on the main thread; without a
// frame the placeholder stays.
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public class e_2 {
    // The newest request for each view, so a recycled list row shows only its latest picture.
    // Touched on the main thread only.
    private static final Map<ImageView, Request> latest = new WeakHashMap<ImageView, Request>();

    public static e_2 a(Activity activity) {
        return new e_2();
    }

    public static e_2 b(Context context) {
        return new e_2();
    }

    public Request a(Uri uri) {
        return new Request(uri);
    }

    public static class Request {
        private final Uri uri;
        private int width;
        private int height;
        private Drawable placeholder;

        Request(Uri uri) {
            this.uri = uri;
        }

        /** The size of the picture in pixels. */
        public Request a(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Fills the size and crops away what sticks out (the only fit this stand-in makes). */
        public Request a() {
            return this;
        }

        /** Shown until the picture is ready, and kept when there is none. */
        public Request a(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        /** Shows the placeholder now and the picture once it is made. Call on the main thread. */
        public void a(final ImageView view) {
            if (placeholder != null) {
                view.setImageDrawable(placeholder);
            }
            latest.put(view, this);
            // Without a size of its own the picture takes the view's size, if it has one yet.
            final int w = width > 0 ? width : view.getWidth();
            final int h = height > 0 ? height : view.getHeight();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap picture = load();
                    final Bitmap bitmap = picture == null ? null : fit(picture, w, h);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (latest.get(view) != Request.this) {
                                return;
                            }
                            latest.remove(view);
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }

        private Bitmap load() {
            String path = uri.getPath();
            if (!new File(path).isFile()) {
                return null;
            }
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                frame = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                // not a video the retriever can read
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            return frame;
        }

        // Scales the picture to w x h keeping its proportions, and cuts out the middle part.
        // Without a size it is left as it is.
        private static Bitmap fit(Bitmap src, int w, int h) {
            if (w <= 0 || h <= 0) {
                return src;
            }
            float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
            int cropW = Math.min(src.getWidth(), Math.max(1, Math.round(w / scale)));
            int cropH = Math.min(src.getHeight(), Math.max(1, Math.round(h / scale)));
            Bitmap middle = Bitmap.createBitmap(src, (src.getWidth() - cropW) / 2,
                    (src.getHeight() - cropH) / 2, cropW, cropH);
            return Bitmap.createScaledBitmap(middle, w, h, true);
        }
    }
}
