/*
 * Holds app-wide state and file helpers. The Application stores itself in a static field, and
 * static helpers build paths under external storage and under a temp folder in the cache
 * directory. Storage setup and the ad SDK start only after a marker file records the user's
 * agreement, either at launch or through checkAgreement(true). Temp helpers empty the temp folder
 * before naming each new file, so files from earlier calls are deleted.
 */
package com.ixnelor.android.activity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bytedance.sdk.openadsdk.R;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ixnelor.android.option.OptionGroup;
import com.ixnelor.android.option.OptionItem;
import com.ixnelor.android.units.ad.AdHelper;
import com.ixnelor.android.units.file.SAFFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class CustomApplication extends Application {
    // 多个文件类型选项
    public Map<String, Map</*文件label*/String, /*选项item*/ ItemFileEntry>> groups = new LinkedHashMap<>();
    public static ItemFileEntry pendingExport = null;

    // 用于生成zip文件名的时间格式
    public static SimpleDateFormat zipTimeFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    private static String optDir = null;
    public static String rootDir = null;
    private boolean dirsInitialized = false;
    /**
     * Set in onCreate; getTempDir dereferences it, so no temp helper may run before the
     * Application is created.
     */
    public static CustomApplication instance;

    public static File[] tempFiles;

    public boolean adInitialized = false;

    static {
        new DecimalFormat("#.0");
    }

    private TTAdConfig buildAdConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .titleBarTheme(1)
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .appName(getResources().getString(R.string.app_name))
                .debug(false) //测试阶段打开，可以通过日志排查问题
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false) //是否支持多进程，true支持
                .build();
    }

    /**
     * Deletes each entry directly under the temp folder; listFiles returns null when the folder
     * does not exist yet, and then nothing happens.
     */
    public static void clearTempFiles() {
        File[] files=new SAFFile(getTempDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
    /**
     * The file is only named, not created; the name is a yyyyMMdd-HHmmss timestamp, an underscore,
     * the prefix and ".jpg". mkdir creates a single level, which is enough because the cache
     * directory already exists.
     */
    public static File createImageFile(String prefix) {
        clearTempFiles();
        File fout=new SAFFile(getTempDir()+ timeFormat.format(new java.util.Date())+"_"+prefix+".jpg");
        if (!fout.getParentFile().exists()) {
            fout.getParentFile().mkdir();
        }
        return fout;
    }

    public static File createItemExportFile(ItemFileEntry item, boolean usePinyin) {
        clearTempFiles();
        File fout=new SAFFile(getTempDir()+ timeFormat.format(new java.util.Date())+ "_"+item.file.getName());
        if (!fout.getParentFile().exists()) {
            fout.getParentFile().mkdir();
        }
        // Exceptions from exportXml are ignored, so the path is returned whether or not anything
        // was written.
        try {
            item.item.exportXml(fout, usePinyin);
        } catch (Exception e) {
        }
        return fout;
    }

    /**
     * Writes into the persistent data folder, which is never cleared; mkdirs builds the whole
     * missing chain, and I/O, parser and transformer errors reach the caller.
     */
    public static File createXopFile(OptionGroup opts) throws IOException, ParserConfigurationException, TransformerException {
        File dataDir=new SAFFile(getXopDir());
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        File fout=new SAFFile(getXopDir()+ timeFormat.format(new java.util.Date())+".xop");
        fout.createNewFile();
        opts.saveXml(fout);
        return fout;
    }

    // 在临时目录中创建一个zip文件
    public static File createZipFile() {
        clearTempFiles();

        File sdcardFile = new SAFFile(CustomApplication.getTempDir() + "opt-" + zipTimeFormat.format(new java.util.Date()) + ".zip");
        if (!sdcardFile.getParentFile().exists()) {
            sdcardFile.getParentFile().mkdir();
        }
        return sdcardFile;
    }
    /**
     * rootDir is computed once: the external storage root when media is mounted, otherwise the
     * system root, with a trailing slash. This also fills optDir, which initStorage passes on
     * right after calling here.
     */
    public static String getAppDir() {
        if (rootDir == null) {
            rootDir = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                    Environment.getExternalStorageDirectory() : Environment.getRootDirectory()).getAbsolutePath() + "/";
            optDir = rootDir + "xhtreeopt/";
        }
        return rootDir + "xhtreeopt/";
    }
    public static String getXopDir() {
        return getAppDir() + "data/";
    }

    private static DecimalFormat sizeFormat = new DecimalFormat("#.00");

    /**
     * 将单位为byte的数值转换成B、KB、MB或GB，并以#.00的形式输出为字符串
     *
     * @param size B为单位的大小
     * @return 例如“5 B”，“2.52 MB”
     */
    public static String formatSize(long size) {

        // Integer division picks the largest unit with a whole count: 2642412 bytes gives 2580,
        // then 2, then 0, so it prints 2642412 / 1048576 as "2.52 MB"; 1536 bytes gives "1.50 KB";
        // anything under 1024 prints as bytes.
        String sizeStr = size / 1024 == 0 ? (size + " B")
                : (size / (1024 * 1024) == 0 ? sizeFormat.format(1.0 * size / 1024)
                + " KB" : (size / (1024 * 1024 * 1024) == 0 ? sizeFormat
                .format(1.0 * size / (1024 * 1024)) + " MB" : sizeFormat
                .format(1.0 * size / (1024 * 1024 * 1024))
                + " GB"));
        return sizeStr;
    }

    public static String getTempDir() {
        return instance.getCacheDir()+"/temp/";
    }

    @Override
    public void onCreate() {
        // Must be assigned before checkAgreement, because initStorage clears temp files through
        // getTempDir, which reads instance.
        instance=this;
        checkAgreement(false);
        super.onCreate();
    }

    /**
     * Every option of every tree counts, groups and values alike. checkValue decides whether label
     * is matched against their values or their labels. The set is rebuilt on every call.
     */
    public boolean containsOption(String label, boolean checkValue) {
        // Filled from getIconFile when checkValue is true, otherwise from getNumberingFile.
        Set<String> items = new HashSet();
        for (Map<String, ItemFileEntry> group : groups.values()) {
            for (ItemFileEntry itemFile : group.values()) {
                for (OptionItem opt : itemFile.item.getOptions()) {
                    if (checkValue) {
                        items.add(opt.getIconFile());
                    } else {
                        items.add(opt.getNumberingFile());
                    }
                }
            }
        }
        return items.contains(label);
    }

    /**
     * When AdHelper.shouldShowAd is false the flag stays unset, so a later call checks again; once
     * set, further calls do nothing.
     */
    public void initAdSdk() {
        if (adInitialized) {
            return;
        }
        if (!AdHelper.shouldShowAd(this)) {
            return;
        }
        // The flag is set even when TV mode skips initialisation, so the SDK is not started
        // later in this process.
        if (!AdHelper.isTelevision(this)) {
            TTAdConfig config = buildAdConfig(this);
            //在config 调用之后再获取TTAdSdk单例进行初始化
            TTAdSdk.init(this, config);
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success(){
                    Log.i("tts", "success: " + TTAdSdk.isInitSuccess());
                }
                @Override
                public void fail(int code, String msg) {
                    Log.i("tts", "fail:  code = " + code + " msg = " + msg);
                }
            });
        }
        adInitialized = true;
    }

    /**
     * The flag is set before the work, so later calls skip it even if a step failed. getAppDir
     * must run first, because it fills rootDir and optDir for SAFFile; setNotQRootFile is the
     * fallback when no SAF root exists after the permission check.
     */
    private void initStorage() {
        if (dirsInitialized) {
            return;
        }
        dirsInitialized = true;
        getAppDir();
        SAFFile.initExtenalDirs(rootDir, optDir, "xhtreeopt");
        SAFFile.checkDirPermission(this);
        if (SAFFile.sRootFile == null) {
            SAFFile.setNotQRootFile(this);
        }
        clearTempFiles();
    }

    /**
     * Only the existence of this file records acceptance; its content is never read.
     */
    private File getAgreementFile() {
        return new File(getFilesDir() + "/xieyi.opt");
    }
    /**
     * Returns false and starts nothing when the marker is absent and accept is false, which is how
     * onCreate calls it. If creating the marker fails, the error is only printed and true is still
     * returned, so a later checkAgreement(false) returns false again.
     */
    public boolean checkAgreement(boolean accept) {
        File agreement = getAgreementFile();
        if (agreement.exists()) {
            initStorage();
            initAdSdk();
            return true;
        }
        if (accept) {
            initStorage();
            try {
                agreement.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            initAdSdk();
            return true;
        }
        return false;
    }
    // 读取文件的第一行
    public synchronized static String readFirstLine(File file) {
        // Returns "" for an empty file or on any read error, never null. The class-level lock is
        // shared with writeText, so within this process the two never overlap.
        String ret = "";
        try (BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            ret = rd.readLine();
            if (ret == null) {
                ret = "";
            }
        } catch (IOException ex) {
        }
        return ret;
    }

    /**
     * Creates missing parent folders; FileOutputStream then truncates existing content.
     * IOExceptions are swallowed, so the caller cannot tell whether the write happened.
     */
    public synchronized static void writeText(String text, File file) {
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)))) {
                bw.write(text);
            }
        } catch (IOException ex) {
        }
    }
}
