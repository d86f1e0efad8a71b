// Stand-in for the ad SDK's splash "click-eye" manager: the small view shows only when the ad said it
// supports it, which the placeholder splash ad never does.
package ad.splash.clickeye.manager;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;

public class SplashClickEyeManager {

    private static final SplashClickEyeManager INSTANCE = new SplashClickEyeManager();

    private boolean supportClickEye;
    private boolean showing;

    public static SplashClickEyeManager getInstance() {
        return INSTANCE;
    }

    public interface ClickEyeAnimationListener {
        void onAnimationStart(int visibility);

        void onAnimationFinish();
    }

    public void setSupportClickEye(boolean support) {
        supportClickEye = support;
    }

    public void showClickEye(TTSplashAd splashAd, View splashView, View decorView) {
        showing = supportClickEye;
    }

    public boolean isShowing() {
        return showing;
    }

    public void clear() {
        showing = false;
    }

    // No animation: it starts and finishes at once.
    public void startClickEyeAnimation(View splashView, View fromView, View toView, ClickEyeAnimationListener listener) {
        listener.onAnimationStart(View.VISIBLE);
        listener.onAnimationFinish();
    }
}
