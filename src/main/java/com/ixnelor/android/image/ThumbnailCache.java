/*
 * Serves image thumbnails from a process-wide synchronized map, returning a placeholder on a miss
 * and queuing the request for a single background loader thread started on first need. The loader
 * takes the whole queue at once, fetches micro-size thumbnails from the media store, stores them
 * by image id and messages each request's handler. The queue holds only the newest queueLimit
 * requests, dropping the oldest.
 */
package com.ixnelor.android.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbnailCache {

    /**
     * Keyed by media id; a null thumbnail stored here reads back as a miss, so that image is
     * requested again.
     */
    public static Map<Long, Bitmap> cache = Collections.synchronizedMap(new HashMap<Long, Bitmap>());
    protected static ContentResolver contentResolver;
    protected static PackageManager packageManager;
    private static Bitmap placeholder;

    protected static LoaderThread loader;
    public static int queueLimit = 10;


    public static Bitmap getThumbnail(Context context, ThumbRequest request) {
        // The first call initializes all three statics from its context, and later calls reuse
        // them.
        if (packageManager == null) {
            packageManager = context.getPackageManager();
            contentResolver = context.getContentResolver();
            placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon1);
        }
        Bitmap thumb = cache.get(request.imageId);
        if (thumb == null) {
            if (loader == null) {
                loader = new LoaderThread();
                loader.start();
            }
            loader.enqueue(request);
            return placeholder;
        } else {
            return thumb;
        }
    }

    /**
     * MICRO_KIND asks the media store for its smallest thumbnail size.
     */
    public static Bitmap queryThumbnail(ContentResolver resolver, long imageId) {
        return MediaStore.Images.Thumbnails.getThumbnail(resolver, imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
    }

    protected static class LoaderThread extends Thread {
        List<ThumbRequest> queue = new ArrayList<ThumbRequest>();
        public void enqueue(ThumbRequest request) {
            synchronized (queue) {
                queue.add(request);
                // Keeps the newest requests; with the limit at 10, an eleventh request drops the
                // oldest one.
                if (queue.size() > queueLimit) {
                    queue.remove(0);
                }
                // Wakes the loader if it is waiting for work.
                queue.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                // Copies and clears the queue under the lock, so slow thumbnail queries run
                // without blocking enqueue.
                List<ThumbRequest> batchQueue = new ArrayList<ThumbRequest>();
                synchronized (queue) {
                    batchQueue.addAll(queue);
                    queue.clear();
                }
                for (ThumbRequest request : batchQueue) {
                    try {
                        Bitmap thumb = queryThumbnail(contentResolver, request.imageId);
                        cache.put(request.imageId, thumb);
                        if (request.handler != null) {
                            Message msg = new Message();
                            // The message is empty because receivers react to any message.
                            request.handler.sendMessage(msg);
                        }
                    } catch (Throwable e) {
                    }
                }
                synchronized (queue) {
                    // Waits only if nothing arrived during the batch, so requests queued meanwhile
                    // are handled at once; an interrupt just starts the loop again.
                    if (queue.isEmpty()) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }


    }

}
