// Stand-in for the ad SDK: a banner whose render() reports onRenderSuccess with its placeholder view
// (posted on the main looper, so a listener set just after render() still hears it).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixnelor.android.csjutils.view.DislikeDialog;

import java.util.Collections;

public class TTNativeExpressAd {

    private final View view;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(View view, float width, float height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);
    }

    /**
     * The interval is ignored here; in the SDK it sets how often the banner rotates.
     */
    public void setSlideIntervalTime(int millis) {
    }

    /**
     * This never calls onRenderFail, unlike the SDK, where rendering can fail.
     */
    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(view, width, height);
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    // The placeholder is not a download ad.
    public int getInteractionType() {
        return 0;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo(Collections.singletonList(new FilterWord("不感兴趣")), null);
    }

    // The placeholder has no close button, so neither the dialog nor the callback is ever shown.
    public void setDislikeDialog(DislikeDialog dialog) {
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void destroy() {
        listener = null;
    }
}
