// Stand-in for the ad SDK: a load answers on the main looper with one blank placeholder ad,
// or with onError when TTAdSdk.setLoadFailure(true) was called.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class TTAdNative {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);

        void onTimeout();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /**
     * The timeout is ignored and onTimeout is never called here, unlike the SDK, which reports
     * onTimeout when no splash ad arrives in time.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        boolean fail = TTAdSdk.isLoadFailure();
        handler.post(() -> {
            if (fail) {
                listener.onError(-1, "no ad");
            } else {
                listener.onSplashAdLoad(new TTSplashAd(placeholder()));
            }
        });
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        boolean fail = TTAdSdk.isLoadFailure();
        handler.post(() -> {
            if (fail) {
                listener.onError(-1, "no ad");
            } else {
                listener.onNativeExpressAdLoad(Collections.singletonList(
                        new TTNativeExpressAd(placeholder(), adSlot.expressWidth, adSlot.expressHeight)));
            }
        });
    }

    private View placeholder() {
        TextView view = new TextView(context);
        view.setText("广告");
        return view;
    }
}
