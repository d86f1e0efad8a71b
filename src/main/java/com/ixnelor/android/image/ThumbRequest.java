/*
 * Pairs an image id with the handler messaged once its thumbnail is cached.
 */
package com.ixnelor.android.image;

import android.os.Handler;

public class ThumbRequest {
    long imageId;
    Handler handler;

    public ThumbRequest(long id, Handler hand) {
        imageId = id;
        handler = hand;
    }
}
