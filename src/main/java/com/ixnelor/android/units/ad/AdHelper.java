/*
 * Static helpers that decide whether banner ads may appear and load them into a LinearLayout, plus
 * network, device and remote-config utilities and an app update check. loadBanner gates on the
 * timestamp file, shouldShowAd (time window, remote channel flag, TimeIdValidator) and TV mode,
 * then requests one express banner. It binds the banner's listeners, stores it in the static
 * bannerCache and registers a destroy callback on the hosting DestroyCallbackHolder that evicts
 * and destroys it. Remote values come from fetchUrlContent on background threads that either set
 * static flags or post to a Handler. checkUpdate starts a VersionChecker thread whose result
 * reaches an UpdateHandler on the caller's thread, and the static updateChecking flag refuses
 * overlapping checks.
 */
package com.ixnelor.android.units.ad;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixnelor.android.activity.CustomApplication;
import com.ixnelor.android.csjutils.view.DislikeDialog;
import com.ixnelor.android.pay.TimeIdValidator;
import com.ixnelor.android.units.tools.SingleButtonDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdHelper {

    //版本检查是否正在运行
    private static boolean updateChecking;

    //缓存横幅广告，避免重复请求
    private static Map<String, TTNativeExpressAd> bannerCache = new HashMap<>();

    //判断广告渠道是否合法，作为是否显示广告的依据之一
    private static boolean channelAllowed = false;

    //加载横幅广告
    public static void loadBannerAd(MyAdActivity activity, String positionId, LinearLayout ll) {
        // Taking a MyAdActivity here guarantees the later cast to DestroyCallbackHolder in the
        // load callback succeeds, since loadBanner itself accepts any Activity.
        loadBanner(activity, positionId, ll, false);
    }

    //显示广告
    private static void loadBanner(Activity activity, String positionId, LinearLayout ll, boolean fullScreenMode) {
        // isCacheExpired is true when the timestamp file is missing or unreadable, so banners load
        // normally until createCacheFile has run; after that they are skipped only while the clock
        // is within 30 seconds of the stored time.
        if (!isCacheExpired()) {//缓存时间记录写入后30秒内不加载横幅
            return;
        }

        // When ads are not allowed or the device is a TV, the else branch empties the container
        // and keeps it wrap-content so it collapses to no height.
        if (AdHelper.shouldShowAd(activity) && !AdHelper.isTelevision(activity)) {//各个广告位是否显示的判定条件
            // Resetting the height to wrap-content lets the container size itself to the banner
            // view added later, whatever height the layout gave it.
            ViewGroup.LayoutParams lp = ll.getLayoutParams();
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            ll.setLayoutParams(lp);

            final String key = activity.getClass().getName() + "_" + positionId + "_" + ll.getId();
            // An existing key means this container already has a loaded banner, so no second
            // request is made. Entries are added only after a successful load and removed only by
            // the destroy callback, so a banner dismissed through the dislike callback is not
            // requested again until the activity is destroyed.
            if (AdHelper.bannerCache.get(key) != null) {//已经在缓存中了
                return;
            }

            // This clears whatever the container held before the request; the banner view itself
            // is added only later, in onRenderSuccess.
            ll.removeAllViews();
            ll.setGravity(Gravity.RIGHT);//广告显示在右边
            ll.setBackgroundColor(Color.WHITE);
            //创建TTAdNative对象，用于加载广告
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
            //创建广告请求参数AdSlot,具体参数含义参考文档
            AdSlot adSlot = new AdSlot.Builder()
                    //广告位id
                    .setCodeId(positionId)
                    //是否支持DeepLink
                    .setSupportDeepLink(true)
                    //广告数量
                    .setAdCount(1)
                    //请求广告的视图宽高
                    .setExpressViewAcceptedSize(300, 75)
                    //加载方式
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build();
            //请求广告，并进行结果回调
            mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                // Load errors are ignored and nothing is cached, so the next loadBanner call for
                // this key requests again.
                @Override
                public void onError(int code, String message) {

                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // Only the first ad is used, matching the ad count of 1 set on the slot.
                    if (ads != null && ads.size() != 0) {
                        //获取广告结果回调
                        final TTNativeExpressAd ad = ads.get(0);
                        //设置广告轮播时间
                        ad.setSlideIntervalTime(30 * 1000);
                        //进行广告渲染
                        ad.render();
                        bindAdListeners(activity, ll, ad, key);
                        //将广告放入缓存
                        bannerCache.put(key, ad);
                        // The cast throws ClassCastException if the activity does not implement
                        // DestroyCallbackHolder; loadBanner is only reached through loadBannerAd,
                        // whose MyAdActivity parameter implements it.
                        DestroyCallbackHolder holder = (DestroyCallbackHolder) activity;
                        //添加回调，页面销毁时移除并销毁该广告
                        holder.addDestroyCallback(new DestroyCallback() {
                            @Override
                            public void onDestroy() {
                                //从缓存中移出
                                TTNativeExpressAd ad = bannerCache.remove(key);
                                // remove returns null once the entry is gone, so destroy runs at
                                // most once per key; exceptions from destroy are swallowed so the
                                // activity's remaining destroy callbacks still run.
                                if (ad != null) {
                                    try {
                                        ad.destroy();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } else {
            ll.removeAllViews();
            ViewGroup.LayoutParams lp = ll.getLayoutParams();
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            ll.setLayoutParams(lp);
        }
    }

    //横幅缓存时间记录文件
    private static File getBannerCacheFile() {
        // Lives in the app's internal files directory, so it survives restarts; it holds one
        // millisecond timestamp written by createCacheFile and read by isCacheExpired.
        return new File(CustomApplication.instance.getFilesDir().getAbsolutePath() + "/vtimebanner.opt");
    }

    //为广告绑定监听事件
    private static void bindAdListeners(Activity activity, LinearLayout ll, TTNativeExpressAd ad, String key) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            //广告渲染成功，将其添加到当前界面
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Each render success replaces the container's content instead of adding a second
                // child beside it.
                ll.removeAllViews();
                ll.addView(view);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }
        });
        //设置不喜欢回调
        setDislikeHandler(activity, ll, ad, false, key);

        // Download listeners are attached only to ads whose interaction type is download; all
        // other ads return here, and every download callback is empty.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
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

    //关闭广告，不再显示
    private static void setDislikeHandler(Activity activity, LinearLayout ll, TTNativeExpressAd ad, boolean useCustomDialog, String key) {
        // On the custom-dialog path an ad without filter words gets no dislike handling at all,
        // because the method returns before setting any callback. Both paths dismiss only by
        // emptying the container and keep the bannerCache entry.
        if (useCustomDialog) {//使用自定义的不喜欢弹窗
            final DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
            dislikeDialog.setFilterWordListener(new DislikeDialog.FilterWordListener() {
                @Override
                public void onFilterWordSelected(FilterWord w) {
                    ll.removeAllViews();
                }
            });
            dislikeDialog.setPersonalizationListener(new DislikeDialog.PersonalizationListener() {
                @Override
                public void onPersonalizationPromptClick(PersonalizationPrompt p) {

                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        // bindAdListeners always passes false for useCustomDialog, so this SDK dislike callback is
        // the path actually used.
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                ll.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    //检查当前渠道是否已开放
    public static boolean isChannelAllowed(Context context) {
        // Once the static flag is true, later calls return at once and start no fetch.
        if (channelAllowed) {
            return true;
        }

        try {
            // The channel name comes from the UMENG_CHANNEL manifest meta-data; a missing package
            // is swallowed and the current flag is returned.
            String channel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");

            //获取渠道在线值，1表示允许，非1为不允许
            Thread thread = new Thread() {
                // Every call made while the flag is false starts another fetch thread.
                @Override
                public void run() {
                    try {
                        String result = fetchUrlContent("https://config.example/qudao/ljst/" + channel + ".txt");
                        // The whole GBK-decoded body must equal "1" exactly, so a trailing newline
                        // or space counts as not allowed; fetch failures leave the flag unchanged.
                        channelAllowed = result.equals("1");
                    } catch (Exception ex) {
                    }
                }
            };
            thread.start();
        } catch (PackageManager.NameNotFoundException ex) {
        }

        // Returns without waiting for the thread, so the call that starts a fetch answers with the
        // old value and true shows up only on a call made after a successful fetch.
        return channelAllowed;
    }

    //调用广告状态接口，请求失败时通知handler
    public static void checkAdStateRemote(Context context, Handler handler) {
        // The handler gets an empty Message only when the fetch throws; a successful fetch and a
        // missing network both send nothing.
        if (!isNetworkAvailable(context)) {
            return;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    fetchUrlContent("https://config.example/adstate.txt");
                } catch (Exception ex) {
                    Message msg = new Message();
                    handler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    //获取网络类型：0无网络，1 WiFi，2移动网络
    private static int getNetworkType(Context context) {
        // Only Wi-Fi (1) and mobile (2) count as connected; any other active type, such as
        // Ethernet, returns 0, and so does a mobile network whose extra info is null or blank.
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return netType;
        }
        int nType = info.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            if (info.getExtraInfo() != null && info.getExtraInfo().trim().length() != 0) {
                netType = 2;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        return netType;
    }

    //获取链接地址的文本内容，返回读取到的内容
    public static String fetchUrlContent(String url) throws IOException {
        // Connect and read timeouts are 10 seconds each, and the read timeout applies per read, so
        // one call can block for 20 seconds or longer; every caller here runs it on a background
        // thread.
        URL targetUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) targetUrl.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoInput(true);
        conn.connect();

        // getInputStream throws IOException for HTTP error statuses, which the callers treat as a
        // failed fetch.
        InputStream inStream = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int sz;
        try {
            while ((sz = inStream.read(buffer)) != -1) {
                body.write(buffer, 0, sz);
            }
        } finally {
            inStream.close();
            conn.disconnect();
        }
        // The body is decoded as GBK and returned untrimmed, so callers that compare or parse it
        // see any trailing whitespace.
        return new String(body.toByteArray(), "GBK");
    }

    //判断网络是否正常
    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != 0;
    }

    //没有应用能响应系统相册的选图请求时，使用应用自带的图片列表
    public static boolean useInternalImagePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // True when no installed activity can handle ACTION_PICK on external images, so the app
        // has to fall back to its own picker.
        return activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    //检查设备是否处于电视模式
    public static boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(context.UI_MODE_SERVICE);
        // Compares the current UI mode type, so a device counts as a TV whenever it is running in
        // television mode.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    //直接执行回调
    public static void checkAndRun(Activity activity, AdCallback callback) {
        runCallback(activity, callback, false);
    }

    public static void runCallback(Activity activity, AdCallback callback, boolean dialogCompletedMsg) {
        // Calls onComplete synchronously on the calling thread, with no ad or dialog step before
        // it.
        callback.onComplete();
    }

    //判断缓存是否过期
    private static boolean isCacheExpired() {
        try {
            // Any failure, such as a missing file, an empty first line or non-numeric text, lands
            // in the catch and counts as expired.
            String cachedTime = CustomApplication.readFirstLine(AdHelper.getBannerCacheFile());

            long current = System.currentTimeMillis();
            // The absolute difference means a stored time in the future also blocks loading. For
            // example, stored 100000 and now 120000 give 20000 ms and are not expired, while now
            // 131000 gives 31000 ms and is expired.
            long cache = Long.valueOf(cachedTime);
            //相差30s以上才算过期
            if (30 * 1000 < Math.abs(current - cache)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
    }

    //检查页面广告是否显示
    public static boolean shouldShowAd(Context context) {
        // Ads show only when isInTimeWindow is true and TimeIdValidator.isValid() returns false;
        // outside the window the result is always false.
        boolean inTimeWindow = AdHelper.isInTimeWindow(context);
        if (inTimeWindow) {
            return !TimeIdValidator.isValid();
        } else {
            return inTimeWindow;
        }
    }

    //上架时间检查
    public static boolean isInTimeWindow(Context context) {
        // The fixed time is parsed in the device's default time zone; if parsing failed, setTime
        // would stay at the epoch and every check would count as after it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date setTime = new Date(0);
        try {
            String v = "20240109_180000";
            setTime = sdf.parse(v);
        } catch (ParseException ex) {
        }
        // Before the set time ads need both a network and the remote channel flag, and because
        // isChannelAllowed answers from a flag that a background fetch sets later, an early check
        // returns false. After the set time this method always returns true.
        boolean timeValid = (new Date()).before(setTime);
        if (timeValid) {//没到上架时间时只显示给部分用户
            if (isNetworkAvailable(context)) {
                if (isChannelAllowed(context)) {

                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    //联网打开网页url
    final void openUrl(Context activity, String url) {
        // This is an instance method, so callers need an AdHelper; MarketRedirectDialog reaches it
        // through UpdateHandler.adHelper.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    //写入缓存值
    public static void createCacheFile() {
        try {
            File dest = getBannerCacheFile();
            // The timestamp is written only when the file is first created and is never refreshed
            // here, so the 30-second banner pause applies only right after that first write. If
            // writing fails after creation, the empty file reads as expired.
            if (!dest.exists()) {
                dest.createNewFile();
                CustomApplication.writeText(String.valueOf((new Date()).getTime()), dest);
            }
        } catch (Exception e) {
        }
    }

    public void checkUpdate(Activity activity, boolean showLatestTip) {
        // updateChecking is static, so overlapping checks are refused across all AdHelper
        // instances; it is set only after the handler is built, so an exception before the thread
        // starts leaves it clear.
        if (updateChecking) {
            return;
        }
        //判断是否联网
        if (!isNetworkAvailable(activity)) {
            // Without a network the user sees a dialog only when showLatestTip is set; otherwise
            // the check ends silently.
            if (showLatestTip) {
                new SingleButtonDialog(activity, activity.getResources().getString(2131624071), activity.getResources().getString(2131624138)) {
                    @Override
                    protected void onConfirm() {
                    }
                }.show();
            }
            return;
        }
        String pkgName = activity.getPackageName();
        //获取渠道
        String channel = null;
        try {
            channel = activity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
        }
        // The version key is the package name, with "_" and the channel appended when the manifest
        // provides one; it selects which remote version and URL files are read.
        String verKey = pkgName;
        if (channel != null) {
            verKey += "_" + channel;
        }
        try {
            int versionCode = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // UpdateHandler uses Handler's default constructor and so binds to the calling
            // thread's Looper; checkUpdate must therefore run on a thread with a Looper, such as
            // the main thread, for its dialogs to appear.
            UpdateHandler updateHandler = new UpdateHandler(this, versionCode, showLatestTip, activity, channel);
            updateChecking = true;
            Thread thread = new VersionChecker(updateHandler, verKey);
            thread.start();
        } catch (Throwable e) {
        }
    }

    public static String getFirstAppId() {
        return "PLACEHOLDER_ID_1";
    }

    public static String getSecondAppId() {
        return "PLACEHOLDER_ID_2";
    }

    private class VersionChecker extends Thread {

        private Handler handler;

        private String verKey = "";

        public VersionChecker(Handler handler, String verKey) {
            this.handler = handler;
            this.verKey = verKey;
        }

        @Override
        public void run() {
            String ver = null;
            String url = null;
            String title = "";
            try {
                // The two files are fetched one after the other; a failure in either nulls both
                // results, so the handler receives a null obj.
                ver = fetchUrlContent("https://config.example/version/ver_" + verKey + ".txt");
                url = fetchUrlContent("https://config.example/version/url_" + verKey + ".txt");
                // The URL file may carry a title after "####". For example, "u####t" gives url u
                // and title t, while a plain "u", or three or more parts, keeps an empty title and
                // uses the first part as the url.
                String[] urls = url.split("####");
                url = urls[0];
                if (urls.length == 2) {
                    title = urls[1];
                }
            } catch (Exception ex) {
                ver = null;
                url = null;
            }
            Message msg = new Message();
            if (ver != null) {
                msg.obj = new String[]{ver, url, title};
            } else {
                msg.obj = null;
            }
            // The flag is cleared only after the message is posted, so a new checkUpdate cannot
            // start before this result is queued.
            handler.sendMessage(msg);
            updateChecking = false;
        }
    }
}
