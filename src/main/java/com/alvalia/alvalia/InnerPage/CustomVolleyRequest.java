/*
 * Lazily creates one shared instance that holds a Volley RequestQueue and an ImageLoader built on
 * that queue, so image loads and other requests share one queue. getInstance must be called first,
 * and it is synchronized so that concurrent first calls create only one instance.
 */
package com.alvalia.alvalia.InnerPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

// The app-wide Volley request queue and image loader (with a small in-memory bitmap cache).
public class CustomVolleyRequest {

    private static CustomVolleyRequest customVolleyRequest;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private CustomVolleyRequest(Context context) {
        // Uses the application context so the process-wide singleton does not hold on to the
        // Activity that first called getInstance.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so LruCache counts entries: at most 20 bitmaps are kept,
            // and the least recently used one is evicted first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized CustomVolleyRequest getInstance(Context context) {
        if (customVolleyRequest == null) {
            customVolleyRequest = new CustomVolleyRequest(context);
        }
        return customVolleyRequest;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
