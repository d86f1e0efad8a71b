/*
 * Runs the launch screen: it shows a consent dialog if the agreement has not been accepted, may
 * ask for runtime permissions, then either loads a full-screen splash ad through the ad SDK or
 * opens MainActivity after a short minimum delay. Control passes from onCreate to beginSplashFlow,
 * then through requestMissingPermissions, onRequestPermissionsResult and checkStoragePermission to
 * continueSplash, which either starts the ad load or leaves. Once an ad is loaded, its skip,
 * countdown-end, error and timeout callbacks, plus a return from the background, all end in the
 * same step: optionally start MainActivity, then finish. The two nested listeners hold the
 * activity through weak and soft references and share state with it through the
 * SplashClickEyeManager singleton. That singleton's showing flag decides whether the splash may
 * close while the small ad window is up.
 */
package com.ixnelor.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ixnelor.android.units.ad.AdHelper;
import com.ixnelor.android.units.file.SAFFile;
import com.ixnelor.android.units.tools.PrivacyPolicyDialog;
import com.ixnelor.android.units.tools.TwoButtonDialog;
import ad.splash.clickeye.manager.SplashClickEyeManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//此类的目的，无非是等待广告，看看有没有，有就加载，没有就跳转到主界面

//开始：请求权限。权限申请的结果会走到onRequestPermissionsResult方法
//如果这个方法里，检查开启的权限通过 ，就继续加载广告或进入首页

//如果没有全部通过，在这个方法里，调到checkStoragePermission方法去检查权限


public class SplashActivity extends Activity {
    private TTAdNative adNative;  //对应的广告窗口
    private FrameLayout splashContainer; //广告布局对应的容器
    private LinearLayout logoLayout;
    /**
     * Second container for the ad view, used instead of splashContainer only when
     * useSecondaryContainer is set; the logo layout is then shown beside it.
     */
    private FrameLayout skipContainer;
    private TTSplashAd splashAd;
    private SplashClickEyeManager clickEyeManager;
    private SplashClickEyeListener clickEyeListener;
    /**
     * Full-screen launch image shown until an ad loads; onSplashAdLoad makes it invisible before
     * placing the ad view.
     */
    private View placeholderView;

    /**
     * Decides in onResume whether a return to this screen should close it; false before the first
     * resume, set true by every resume, and reset by onPause to whether an ad has been loaded.
     */
    private boolean resumedOnce = false;

    //广告配置参数
    private String codeId;  //广告的ID
    private boolean expressAd;//用户自适应的广告
    private boolean useSecondaryContainer;//是否使用第二套容器
    private boolean clickEyeEnabled;//是否使用广告的眼睛广告
    private boolean adEnabled;//广告是否开启
    private boolean openMain;//启动广告之后是否打开首页
    private int timeoutMillis;//进入首页前至少等待的时间
    /**
     * Time base for finishAfterMinDelay; it is set only in the no-ad branch of beginSplashFlow,
     * before any call that can reach that method.
     */
    private long startTime;

    //用一个handler来延时进入首页
    private Handler handler;

    /**
     * Fixes the ad configuration for each instance: ad enabled, non-express image ad, primary
     * container, click-eye off, MainActivity opened by default (onCreate may override this from
     * the intent), and a 200 ms minimum wait that the no-ad path lowers to 100.
     */
    public SplashActivity() {
        //得到广告的ID
        codeId = AdHelper.getSecondAppId();
        expressAd = false;
        useSecondaryContainer = false;
        clickEyeEnabled = false;
        adEnabled = true;
        openMain = true;
        timeoutMillis = 200;
        startTime = 0l;
        // Bound to the main looper so the delayed runnable in finishAfterMinDelay runs on the UI
        // thread, where starting an activity and finishing take place.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 申请尚未授予的权限
     * @param permissions
     */
    @TargetApi(23)
    private void requestMissingPermissions(Set<String> permissions) {
        // Keeps only permissions not yet granted, so the system dialog is not shown for ones
        // already held.
        List<String> neededPermissions = new ArrayList<String>();
        for(String perm : permissions){
            if(checkSelfPermission(perm)!= PackageManager.PERMISSION_GRANTED)
                neededPermissions.add(perm);
        }

        //判断，需要申请的权限大于0的话，执行下面的命令，开启权限申请，
        if(neededPermissions.size() == 0){
            // Nothing to ask for: continue directly, with the ad load or the delayed exit
            // depending on the flag beginSplashFlow may have cleared.
            if (adEnabled) {
                initAdNative();
            } else {
                finishAfterMinDelay();
            }
        }else {
            // requestPermissions takes an array; 1024 is the code the result handler tests before
            // continuing.
            String [] neededPerms = new String[neededPermissions.size()] ;
            neededPermissions.toArray(neededPerms);

            //回调：onRequestPermissionsResult
            requestPermissions(neededPerms,1024);
        }
    }

    /**
     * 是否要展示广告
     * @param keepFlow
     */
    private void beginSplashFlow(boolean keepFlow) {
        // keepFlow is true only when the consent dialog was just accepted; then, on API 23 and
        // above where SAFFile.isQ() is false, the permission step runs first, otherwise it is
        // skipped.
        HashSet<String> permissions = new HashSet<String>();
        // AdHelper.shouldShowAd picks the branch; when it is false, the ad flag is cleared and the
        // minimum wait drops to 100 ms, measured from the startTime set there.
        if (AdHelper.shouldShowAd(this)) {
            if (keepFlow) {
                //6.0以上  adEnabled=true&&keepFlow=true
                if (Build.VERSION.SDK_INT >= 23 && !SAFFile.isQ()) {
                    requestMissingPermissions(permissions);
                } else {
                    initAdNative();
                }
            } else {
                //adEnabled=true&&keepFlow=false
                initAdNative();
            }
        } else {
            /*-----直接打开首页。检查权限-----*/
            timeoutMillis = 100;
            // Clearing adEnabled here steers every later continuation, in
            // requestMissingPermissions and continueSplash, to the no-ad exit.
            adEnabled = false;
            startTime = System.currentTimeMillis();
            //6.0以上  adEnabled＝false && keepFlow==true
            if (keepFlow) {
                if (Build.VERSION.SDK_INT >= 23 && !SAFFile.isQ()) {
                    requestMissingPermissions(permissions);
                } else {
                    finishAfterMinDelay();
                }
            } else {
                //adEnabled＝false && keepFlow==false
                finishAfterMinDelay();
            }
        }
    }

    //在至少timeoutMillis的时间后进入首页
    private void finishAfterMinDelay() {
        //记录此时的时间
        long currentTime = System.currentTimeMillis();
        // Waits out the rest of timeoutMillis since startTime, never a negative delay: with 100 ms
        // and 30 ms already gone it posts after 70 ms; with 150 ms gone it posts at once.
        long duration = currentTime - startTime;
        long waitLeft ;
        if(duration > timeoutMillis){
            waitLeft = 0l;
        }else {
            waitLeft = timeoutMillis - duration;
        }
        // Posted on the main-looper handler, so openMainActivity runs on the UI thread even when
        // waitLeft is 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMainActivity();
            }
        },waitLeft);
    }

    //创建BU窗口适配器
    private void initAdNative(){
        //通过 TTAdSdk.getAdManager() 获取 TTAdManager 实例
        adNative = TTAdSdk.getAdManager().createAdNative(this);
        // loadSplashAd uses adNative, so it must come after the assignment above.
        loadSplashAd();
    }

    //结束开屏页：眼睛广告正在展示时不跳转，否则按需打开首页并关闭本页
    private void jumpToMain() {
        // When click-eye is enabled and its window is up, it returns early and leaves the activity
        // alive as the window's host. Callers are load error, timeout, a missing view or finishing
        // activity at load time, and the return from background.
        boolean showEye = SplashClickEyeManager.getInstance().isShowing();
        if (clickEyeEnabled) {
            if (showEye) {
                return;
            }
            SplashClickEyeManager.getInstance().clear();
        }
        if (openMain) {
            startActivity(new Intent(this, MainActivity.class));
        }
        if (splashContainer != null) {
            splashContainer.removeAllViews();
        }
        finish();
    }

    /**
     * Any DENIED entry counts as failure; an empty result array passes as all granted.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int res : grantResults) {
            if (res == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Receives skip and countdown-end events from the loaded ad; it holds the activity weakly so a
     * pending ad cannot keep a finished activity alive, and closes the splash by the same rule as
     * jumpToMain.
     */
    public static class SplashInteractionListener implements TTSplashAd.AdInteractionListener {
        /**
         * Set from clickEyeEnabled; when true, finishSplash first checks the click-eye showing
         * flag.
         */
        private boolean shouldFinish;
        private ViewGroup container;
        public WeakReference<SplashActivity> activityRef;

        public SplashInteractionListener(SplashActivity activity, boolean shouldFinish, ViewGroup container) {
            this.activityRef = new WeakReference<>(activity);
            this.shouldFinish = shouldFinish;
            this.container = container;
        }

        @Override
        public void onAdClicked(View view, int type) {

        }

        @Override
        public void onAdShow(View view, int type) {

        }

        @Override
        public void onAdSkip() {
            finishSplash(shouldFinish, container);
        }

        @Override
        public void onAdTimeOver() {
            finishSplash(shouldFinish, container);
        }

        private void finishSplash(boolean shouldFinish, ViewGroup container) {
            // Stops if the activity was already collected; each later step reads the reference
            // again.
            if (activityRef.get() == null) {
                return;
            }
            boolean isShown = SplashClickEyeManager.getInstance().isShowing();
            // With click-eye on and its window showing, the splash stays so the window keeps its
            // host; otherwise the manager state is cleared before leaving.
            if (shouldFinish) {
                if (isShown) {
                    return;
                }
                SplashClickEyeManager.getInstance().clear();
            }
            if (activityRef.get().openMain) {
                activityRef.get().startActivity(new Intent(activityRef.get(), MainActivity.class));
            }
            if (container != null) {
                container.removeAllViews();
            }
            activityRef.get().finish();
        }

    }

    //设置眼睛广告的监听并交给管理器
    private void showSplashAd(TTSplashAd splashAd, View splashView) {
        // Both the ad and its view are needed; without either, no click-eye listener is
        // registered, and the caller still decides whether to place the view or leave.
        if (splashAd == null) {
            return;
        }

        if (splashView == null) {
            return;
        }

        //接收眼睛广告回调
        this.clickEyeListener = new SplashClickEyeListener(this, splashAd, splashContainer, clickEyeEnabled);

        // The listener gets splashContainer as the view to animate and clickEyeEnabled as its
        // permission to jump to MainActivity; it is also kept in a field.
        splashAd.setSplashClickEyeListener(clickEyeListener);

        // The manager is a shared singleton; showClickEye hands it the ad, its view and the
        // window's decor view so it can later move the ad into a small window.
        clickEyeManager = SplashClickEyeManager.getInstance();


        //设置广告眼睛的的View
        clickEyeManager.showClickEye(splashAd, splashView,
                //getWindow().getDecorView() 返回一个View树的DecorView
                getWindow().getDecorView());
    }

    /**
     * Handles the ad's click-eye events: it reports support to the manager, plays the shrink
     * animation when asked to start, and on finish may open MainActivity, then clears the manager.
     * It holds the activity through a soft reference.
     */
    public static class SplashClickEyeListener implements ISplashClickEyeListener {

        /**
         * Copied from clickEyeEnabled; when false, both the start animation and the final jump are
         * skipped.
         */
        private boolean allowMainJump = false;

        private SoftReference<SplashActivity> activityRef;

        private TTSplashAd splashAd;

        //广告所在的容器
        private View splashView;

        public SplashClickEyeListener(SplashActivity activity, TTSplashAd splashAd, View splashView, boolean jump) {
            this.activityRef = new SoftReference<>(activity);
            this.splashAd = splashAd;
            this.splashView = splashView;
            this.allowMainJump = jump;
        }

        @Override
        //记录是否支持眼睛广告
        public boolean isSupportSplashClickEye(boolean isSupport) {
            // The support flag goes to the shared manager; the method returns false whatever
            // isSupport is.
            SplashClickEyeManager.getInstance().setSupportClickEye(isSupport);
            return false;
        }

        @Override
        //当动画结束的时候，会回调这个方法
        public void onSplashClickEyeAnimationFinish() {
            SplashClickEyeManager manager = SplashClickEyeManager.getInstance();
            boolean showing = manager.isShowing();
            // Jumps only when allowed and the window is still showing; clear() runs in both cases.
            if (allowMainJump && showing) {
                jumpToMain();
            }
            manager.clear();
        }

        @Override
        //当动画开始的时候，就会回调这个方法，实现切换的动画
        public void onSplashClickEyeAnimationStart() {
            if (allowMainJump) {
                playClickEyeAnimation();
            }
        }

        private void playClickEyeAnimation() {
            // Any missing piece skips the animation; the activity's content view is passed as both
            // container arguments to the manager.
            if (activityRef.get() == null || splashAd == null || splashView == null) {
                return;
            }
            SplashClickEyeManager clickEyeManager = SplashClickEyeManager.getInstance();
            ViewGroup decorView = (ViewGroup) (activityRef.get().findViewById(android.R.id.content));
            clickEyeManager.startClickEyeAnimation(splashView, decorView, decorView,
                    new SplashClickEyeManager.ClickEyeAnimationListener() {
                        @Override
                        public void onAnimationStart(int visibility) {

                        }

                        @Override
                        public void onAnimationFinish() {
                            if (splashAd != null) {
                                // Reports the end of the local animation back to the ad.
                                splashAd.splashClickEyeAnimationFinish();

                            }
                        }
                    });
        }

        /**
         * Unlike the outer jumpToMain, this does not check the showing flag; its caller has
         * already done so.
         */
        private void jumpToMain() {
            if (activityRef.get() == null) {
                return;
            }
            if (activityRef.get().openMain) {
                Intent intent = new Intent(activityRef.get(), MainActivity.class);
                activityRef.get().startActivity(intent);
            }
            activityRef.get().finish();
        }
    }

    //加载广告
    private void loadSplashAd() {
        // Resets the shared support flag before each load; isSupportSplashClickEye sets it again
        // from the SDK's answer.
        SplashClickEyeManager.getInstance().setSupportClickEye(false);
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdLoadType(TTAdLoadType.LOAD);

        // Express ads take an express view size and others an image size; both ask for 1080 by
        // 1920.
        if (expressAd) {
            builder.setExpressViewAcceptedSize(1080, 1920);
        } else {
            builder.setImageAcceptedSize(1080, 1920);
        }

        AdSlot adSlot = builder.build();
        // Built once per load from the current clickEyeEnabled and splashContainer values, then
        // attached after the ad arrives.
        TTSplashAd.AdInteractionListener listener = new SplashInteractionListener(this, clickEyeEnabled, splashContainer);
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() { //创建广告的监听器
            //广告加载成功之后的回调：展示广告视图，并设置交互监听和下载监听
            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad returns without showing anything or leaving the splash.
                if (ttSplashAd == null) {
                    return;
                }
                // Storing the ad also arms onPause: from now on, a pause followed by a resume
                // closes the splash.
                splashAd = ttSplashAd;
                placeholderView.setVisibility(View.INVISIBLE);
                View view = splashAd.getSplashView(); //获取广告视图

                showSplashAd(splashAd, view);

                // Places the ad view in one of the two containers and hides the other layout; with
                // no view, no container or an activity already finishing, it ends the splash
                // instead. Execution continues below even after jumpToMain.
                if (useSecondaryContainer) {
                    if (view != null && skipContainer != null && !isFinishing()) {
                        logoLayout.setVisibility(View.VISIBLE);
                        skipContainer.setVisibility(View.VISIBLE);
                        if (splashContainer != null) {
                            splashContainer.setVisibility(View.GONE);
                        }
                        skipContainer.removeAllViews();
                        skipContainer.addView(view);
                    } else {
                        jumpToMain();
                    }
                } else {
                    if (view != null && splashContainer != null && !isFinishing()) {
                        splashContainer.setVisibility(View.VISIBLE);
                        if (logoLayout != null) {
                            logoLayout.setVisibility(View.GONE);
                        }
                        splashContainer.removeAllViews();
                        splashContainer.addView(view);
                    } else {
                        jumpToMain();
                    }
                }

                //监听广告的跳过、倒计时结束等事件
                ttSplashAd.setSplashInteractionListener(listener);
                // Only download-type ads get a download listener; its callbacks only track whether
                // progress was seen.
                if (ttSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }

            @Override
            @MainThread
            public void onError(int code, String message) {
                // A failed load ends the splash at once, under the click-eye rule of jumpToMain.
                jumpToMain();
            }

            @Override
            @MainThread
            public void onTimeout() {
                jumpToMain();
            }

        },5000);
    }

    /**
     * Reached when permissions were denied or the request code differs. It continues without
     * asking when the API is below 23, write access to storage is granted, or SAFFile.isQ() is
     * true; otherwise it shows a two-button dialog.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                continueSplash();
            } else {
                String des = getResources().getString(R.string.permission_info);
                if (!adEnabled) {
                    des = getResources().getString(R.string.permission_info);
                }
                if(SAFFile.isQ()){
                    continueSplash();
                }else {
                    new TwoButtonDialog(this, getResources().getString(R.string.quanxiandeshenqing), des) {

                        @Override
                        protected void onRightClick() {
                            // The right button continues the splash without the permission.
                            continueSplash();
                        }

                        @Override
                        protected void onLeftClick() {
                            // The left button opens this app's system settings page; its result
                            // comes back to onActivityResult under 12212, which continues whatever
                            // was changed there.
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + SplashActivity.this.getPackageName()));
                            SplashActivity.this.startActivityForResult(intent, 12212);
                        }
                    }.show();
                }
            }
        } else {
            continueSplash();
        }
    }

    /**
     * Common continuation after permission handling: load the ad, or leave at once; unlike
     * finishAfterMinDelay, this exit does not wait out the minimum delay.
     */
    private void continueSplash() {
        if (adEnabled) {
            initAdNative();
        } else {
            openMainActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12212) {
            continueSplash();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        splashContainer = (FrameLayout) findViewById(R.id.splash_container);
        logoLayout = (LinearLayout) findViewById(R.id.view_logo);
        skipContainer = (FrameLayout) findViewById(R.id.skip_container);
        placeholderView = findViewById(R.id.full_splash_view);
        placeholderView.setBackgroundResource(R.drawable.launch_pic_l);
        // A launcher may pass openmain as false so the splash only shows and closes without
        // starting MainActivity; the default is true.
        openMain = getIntent().getBooleanExtra("openmain", true);
        // checkAgreement(false) reports prior consent; with it, the flow starts with keepFlow
        // false, which skips the permission step.
        if (CustomApplication.instance.checkAgreement(false)) {
            beginSplashFlow(false);
        } else {
            new PrivacyPolicyDialog(this) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                }

                @Override
                protected void onLeftClick() {
                    // The left button records consent through checkAgreement(true) and starts the
                    // flow with the permission step.
                    CustomApplication.instance.checkAgreement(true);
                    beginSplashFlow(true);
                }

                @Override
                protected void onRightClick() {
                    Context context = SplashActivity.this;
                    String channel = null;
                    // Reads the channel name from the application meta-data; any failure,
                    // including missing meta-data, leaves it null.
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
                    } catch (Exception ignored) {

                    }
                    // Channels whose name contains this marker treat refusal as consent; all
                    // others close the activity and end the process.
                    boolean isSanXing = channel != null && channel.contains("sanxing");
                    if (isSanXing) {
                        CustomApplication.instance.checkAgreement(true);
                        beginSplashFlow(true);
                    } else {
                        SplashActivity.this.finish();
                        System.exit(0);
                    }
                }

            }.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back and home key presses so they cannot leave the splash while it waits; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set only once the ad is under way, so returning from the ad or from another app while it
        // showed ends the splash; a return to the consent dialog or from the settings page does not.
        resumedOnce = splashAd != null;
    }


    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 1024 with every result granted continues directly; anything else goes
        // through checkStoragePermission, which may still continue.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1024 && allPermissionsGranted(grantResults)){
            continueSplash();
        } else {
            checkStoragePermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume sees the initial false and only sets the flag; later resumes close the
        // splash if onPause left it true.
        if (resumedOnce) {
            handleResumeBack();
        }
        resumedOnce = true;
    }

    //从后台返回时结束开屏页
    private void handleResumeBack() {
        // Called only while resumedOnce is true, so this goes to jumpToMain.
        if (resumedOnce) {
            jumpToMain();
        } else {
            resumedOnce = true;
        }
    }

    /**
     * Immediate exit used by the no-ad paths: it opens MainActivity only when openMain is set, and
     * finishes in both cases.
     */
    private void openMainActivity() {
        if(openMain)
            startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
