// Stand-in for the ad SDK (no ads here): the calls the app makes, answered plainly.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static boolean initSuccess;

    // Test hook: when true, every ad load answers with onError instead of an ad.
    private static boolean loadFailure;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
    }

    /**
     * This always reports success, unlike the SDK, which can answer through fail.
     */
    public static void start(Callback callback) {
        initSuccess = true;
        callback.success();
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    public static void setLoadFailure(boolean fail) {
        loadFailure = fail;
    }

    static boolean isLoadFailure() {
        return loadFailure;
    }
}
