/*
 * Stores label texts and label images as files under the app's biaoqian directory, texts in
 * bianhao/ and images in tubiao/, with static in-memory caches in front of them. The saving,
 * listing and lookup methods call ensureDirs first. On first use it creates the directories, loads
 * the two fallback button bitmaps and seeds the caches with built-in entries whose keys begin with
 * "00000000-000000.". Texts are cached whole and also split into lines on ASCII or full-width
 * semicolons. Lookups try the cache, then the file, and unknown names fall back to the default
 * text or a button bitmap. copyDefaultFiles separately installs bundled .xop assets, once per
 * recorded name.
 */
package com.ixnelor.android.biaoqian;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.ixnelor.android.activity.CustomApplication;
import com.ixnelor.android.units.file.SAFFile;
import com.ixnelor.android.units.file.SAFFileInputStream;
import com.ixnelor.android.units.file.SafFileOutputStream;
import com.ixnelor.android.units.tools.FileUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class LabelCache {

    /**
     * Names made from this format sort by creation time. As strings they also sort after the
     * built-in keys, which start with zeros.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS");
    /**
     * Set by the first ensureDirs call. While it is null, ensureDirs does its setup; after that it
     * serves as the fallback image for primary lookups.
     */
    private static Bitmap primaryBitmap;
    private static Bitmap secondaryBitmap;
    private static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    private static Map<String, String[]> linesCache = new HashMap<String, String[]>();
    private static Map<String, String> textCache = new HashMap<String, String>();
    private static Set<String> missingTexts = new HashSet<String>();
    /**
     * Holds names whose image file was absent, so later loads skip the disk check. saveImage's
     * cache entry is found before this set is consulted.
     */
    private static Set<String> missingBitmaps = new HashSet<String>();
    /**
     * Key of the default label: its text is the numbered list 1. to 99. and its image is the
     * primary button bitmap.
     */
    public static String defaultKey = "00000000-000000.000";

    public static void saveText(String fileName, String text) throws IOException {
        ensureDirs();
        String dateName = getTextDir() + dateFormat.format(new Date());
        String filePath;
        // A null name becomes a timestamp. Both branches cache under file.getName(), which is the
        // name later lookups use.
        if (fileName != null) filePath = getTextDir() + fileName;
        else filePath = dateName;
        SAFFile file = new SAFFile(filePath);
        if (!file.exists()) file.createNewFile();
        try (OutputStream out = new SafFileOutputStream(file);
             BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out))) {
            writer.write(text);
        }
        // Both ASCII and full-width semicolons split lines, so "a；b;c" gives [a, b, c].
        String[] lines = text.replaceAll("；", ";").split(";");
        linesCache.put(file.getName(), lines);
        textCache.put(file.getName(), text);
    }

    public static String saveImage(String fileName, Bitmap bitmap) throws IOException {
        ensureDirs();
        String dateName = getImageDir() + dateFormat.format(new Date());
        String filePath;
        if (fileName != null) filePath = getImageDir() + fileName;
        else filePath = dateName;
        // The null check comes after the path is built but before any file is created. A failed
        // decode in saveImageIfAbsent therefore leaves no empty file.
        if (bitmap == null) throw new IOException("no image");
        SAFFile file = new SAFFile(filePath);
        if (!file.exists()) file.createNewFile();
        try (OutputStream out = new SafFileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bitmapCache.put(file.getName(), bitmap);
        // Returns the stored name, which callers need when it was generated from the clock.
        return file.getName();
    }

    /**
     * Compresses the bitmap to PNG at quality 100 and Base64-encodes the bytes. decodeBase64
     * reverses this.
     */
    public static String encodeBitmap(Bitmap bitmapBuffer) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmapBuffer.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static void ensureDirs() {
        // Setup repeats on each call until it has run as far as the button bitmap loads, which
        // make primaryBitmap non-null.
        if (primaryBitmap == null) {
            SAFFile baseDir = new SAFFile(getBaseDir());
            if (!baseDir.exists()) {
                baseDir.mkdir();
                new SAFFile(getImageDir()).mkdir();
                new SAFFile(getTextDir()).mkdir();
            } else {
                SAFFile imageDir = new SAFFile(getImageDir());
                if (!imageDir.exists()) {
                    imageDir.mkdir();
                }
                SAFFile textDir = new SAFFile(getTextDir());
                if (!textDir.exists()) {
                    textDir.mkdir();
                }
            }
            primaryBitmap = ((BitmapDrawable) ContextCompat.getDrawable(CustomApplication.instance, R.drawable.button_primary)).getBitmap();
            secondaryBitmap = ((BitmapDrawable) ContextCompat.getDrawable(CustomApplication.instance, R.drawable.button_secondary)).getBitmap();

            // Built-in image keys go into bitmapCache only, so listImages shows them even though
            // they have no files.
            Map<String, Integer> bitmapKeys = new HashMap<String, Integer>();
            bitmapKeys.put(defaultKey, R.drawable.button_primary);
            bitmapKeys.put("00000000-000000.001", R.drawable.en1);
            bitmapKeys.put("00000000-000000.002", R.drawable.en2);
            bitmapKeys.put("00000000-000000.003", R.drawable.en3);
            bitmapKeys.put("00000000-000000.004", R.drawable.en4);
            bitmapKeys.put("00000000-000000.005", R.drawable.en5);
            bitmapKeys.put("00000000-000000.006", R.drawable.en6);
            bitmapKeys.put("00000000-000000.100", R.drawable.zh1);
            bitmapKeys.put("00000000-000000.101", R.drawable.zh2);
            for (Map.Entry<String, Integer> entry : bitmapKeys.entrySet()) {
                Bitmap bitmapBuffer = ((BitmapDrawable) ContextCompat.getDrawable(CustomApplication.instance, entry.getValue())).getBitmap();
                bitmapCache.put(entry.getKey(), bitmapBuffer);
            }
            Map<String, String> textKeys = new HashMap<String, String>();
            StringBuffer stringBuffer = new StringBuffer();
            // Builds ";1.;2.;...;99." and drops the leading semicolon, which gives 99 entries from
            // "1." to "99.".
            for (int i = 1; i < 100; i++) {
                stringBuffer.append(";");
                stringBuffer.append(String.valueOf(i));
                stringBuffer.append(".");
            }
            textKeys.put(defaultKey, stringBuffer.toString().substring(1));
            textKeys.put("00000000-000000.001", "a.;b.;c.;d.;e.;f.;g.;h.;i.;j.;k.;l.;m.;n.;o.;p.;q.;r.;s.;t.;u.;v.;w.;x.;y.;z.");
            textKeys.put("00000000-000000.002", "A.;B.;C.;D.;E.;F.;G.;H.;I.;J.;K.;L.;M.;N.;O.;P.;Q.;R.;S.;T.;U.;V.;W.;X.;Y.;Z.");
            StringBuffer chineseNumbers = new StringBuffer();
            Map<Integer, String> numMapping = new TreeMap<Integer, String>();
            numMapping.put(1, "一");
            numMapping.put(2, "二");
            numMapping.put(3, "三");
            numMapping.put(4, "四");
            numMapping.put(5, "五");
            numMapping.put(6, "六");
            numMapping.put(7, "七");
            numMapping.put(8, "八");
            numMapping.put(9, "九");
            // Adds keys 10 to 98 to the map. The units word comes from keys 1 to 9 and is empty
            // for 0, and the tens word is dropped below 20. So 10 gives 十, 15 gives 十五 and 23
            // gives 二十三. The TreeMap keeps the values in order from 1 to 98 for the loops below.
            for (int ii = 10; ii < 99; ii++) {
                String ge = numMapping.get(ii % 10);
                if (ge == null) ge = "";
                String shi = numMapping.get(ii / 10);
                if (ii < 20) shi = "";
                shi = shi + "十";
                numMapping.put(ii, shi + ge);
            }
            for (String chinese : numMapping.values()) {
                chineseNumbers.append(";");
                chineseNumbers.append(chinese);
                chineseNumbers.append("、");
            }
            textKeys.put("00000000-000000.003", chineseNumbers.toString().substring(1));
            StringBuffer chapterNumbers = new StringBuffer();
            for (String chinese : numMapping.values()) {
                chapterNumbers.append(";");
                chapterNumbers.append("第");
                chapterNumbers.append(chinese);
                chapterNumbers.append("章 ");
            }
            textKeys.put("00000000-000000.004", chapterNumbers.toString().substring(1));
            StringBuffer sectionNumbers = new StringBuffer();
            for (String chinese : numMapping.values()) {
                sectionNumbers.append(";");
                sectionNumbers.append("第");
                sectionNumbers.append(chinese);
                sectionNumbers.append("节 ");
            }
            textKeys.put("00000000-000000.005", sectionNumbers.toString().substring(1));
            // Built-in texts are pre-split the same way saveText splits user texts, so
            // getLabelLines reads no file for them.
            for (Map.Entry<String, String> entry : textKeys.entrySet()) {
                String[] lines = entry.getValue().replaceAll("；", ";").split(";");
                linesCache.put(entry.getKey(), lines);
                textCache.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Chooses the bundled .xop asset names by the language string resource; unknown languages get
     * the same set as "en". Names listed in basefile.opt are skipped and the rest are copied if
     * missing from the xop directory. A failed copy drops its name, and the remaining names are
     * written to basefile.opt. Any other exception is caught and printed, so callers see no
     * failure.
     */
    public static void copyDefaultFiles(Context activityContext) {
        try {
            SAFFile dataDir = new SAFFile(CustomApplication.getXopDir());
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }
            Set<String> filesToCopy = new HashSet<String>();
            String language = activityContext.getResources().getString(R.string.language).toLowerCase();
            if (language.equals("en")) {
                filesToCopy.add("20191021-000001.xop");
                filesToCopy.add("20191021-000002.xop");
                filesToCopy.add("20191020-101549.xop");
            } else if (language.equals("hg")) {
                filesToCopy.add("20200101-000001.xop");
                filesToCopy.add("20200101-000002.xop");
                filesToCopy.add("20200101-000003.xop");
            } else if (language.equals("jp")) {
                filesToCopy.add("20200102-000001.xop");
                filesToCopy.add("20200102-000002.xop");
                filesToCopy.add("20200102-000003.xop");
            } else if (language.equals("ru")) {
                filesToCopy.add("20200103-000001.xop");
                filesToCopy.add("20200103-000002.xop");
                filesToCopy.add("20200103-000003.xop");
            } else if (language.equals("pt")) {
                filesToCopy.add("20200104-000001.xop");
                filesToCopy.add("20200104-000002.xop");
                filesToCopy.add("20200104-000003.xop");
            } else if (language.equals("fr")) {
                filesToCopy.add("20200105-000001.xop");
                filesToCopy.add("20200105-000002.xop");
                filesToCopy.add("20200105-000003.xop");
            } else if (language.equals("de")) {
                filesToCopy.add("20200106-000001.xop");
                filesToCopy.add("20200106-000002.xop");
                filesToCopy.add("20200106-000003.xop");
            } else if (language.equals("zh")) {
                filesToCopy.add("20190921-000001.xop");
                filesToCopy.add("20190921-000002.xop");
                filesToCopy.add("20190920-101549.xop");
            } else {
                filesToCopy.add("20191021-000001.xop");
                filesToCopy.add("20191021-000002.xop");
                filesToCopy.add("20191020-101549.xop");
            }
            File recordFile = new SAFFile(CustomApplication.getAppDir() + "basefile.opt");
            if (!recordFile.exists()) {
                try {
                    recordFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String[] fileList = FileUtils.readLines(recordFile);
            for (String statFile : fileList) {
                filesToCopy.remove(statFile);
            }
            // Loops over a copy because failed copies are removed from filesToCopy inside the
            // loop, which would break iteration over the set itself.
            String[] tempList = filesToCopy.toArray(new String[0]);
            for (String fileName : tempList) {
                SAFFile file = new SAFFile(CustomApplication.getXopDir() + fileName);
                // Files already present are not copied but stay in the set, so they are recorded
                // as well.
                if (!file.exists()) {
                    try {
                        FileUtils.copyAsset(activityContext, "xop/" + fileName, CustomApplication.getXopDir() + fileName);
                    } catch (Exception e) {
                        filesToCopy.remove(fileName);
                        e.printStackTrace();
                    }
                }
            }
            if (!filesToCopy.isEmpty()) {
                FileUtils.writeLines(filesToCopy.toArray(new String[0]), recordFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops both cached forms along with the file. A later getText for this name then checks the
     * disk again and, if no file is found, falls back to the default text.
     */
    public static void deleteText(String fileName) {
        SAFFile rawFile = new SAFFile(getTextDir() + fileName);
        rawFile.delete();
        linesCache.remove(fileName);
        textCache.remove(fileName);
    }

    public static void deleteImage(String fileName) {
        SAFFile rawFile = new SAFFile(getImageDir() + fileName);
        rawFile.delete();
        bitmapCache.remove(fileName);
    }

    /**
     * Merges the cache keys with the names on disk in a TreeSet, so duplicates collapse and the
     * result is sorted with the zero-prefixed built-in keys first.
     */
    public static String[] listTexts() {
        ensureDirs();
        TreeSet<String> files = new TreeSet<String>();
        files.addAll(textCache.keySet());
        File[] content = new SAFFile(getTextDir()).listFiles();
        if (content != null) {
            for (File file : content) {
                files.add(file.getName());
            }
        }
        return files.toArray(new String[0]);
    }

    public static String[] listImages() {
        ensureDirs();
        TreeSet<String> files = new TreeSet<String>();
        files.addAll(bitmapCache.keySet());
        File[] content = new SAFFile(getImageDir()).listFiles();
        if (content != null) {
            for (File file : content) {
                files.add(file.getName());
            }
        }
        return files.toArray(new String[0]);
    }

    /**
     * Uses the cached lines when present. Otherwise it splits getText's result, which may be the
     * default text, and caches those lines under the requested name.
     */
    public static String[] getLabelLines(String fileName) {
        ensureDirs();
        String[] result = linesCache.get(fileName);
        if (result == null) {
            result = getText(fileName).replaceAll("；", ";").split(";");
            linesCache.put(fileName, result);
        }
        return result;
    }

    public static String getTextDir() {
        return getBaseDir() + "bianhao/";
    }

    /**
     * Loads only the first line of the file into the cache. A name that is empty or has no file
     * falls back to the default key's text, which is read from its own file if it is not cached.
     */
    public static String getText(String fileName) {
        ensureDirs();
        String content = textCache.get(fileName);
        if (content == null && !fileName.isEmpty() && !missingTexts.contains(fileName)) {
            SAFFile rawFile = new SAFFile(getTextDir() + fileName);
            if (!rawFile.exists()) {
                missingTexts.remove(fileName);
            } else {
                content = FileUtils.readFirstLine(rawFile);
                textCache.put(fileName, content);
            }
        }
        if (content == null) {
            content = textCache.get(defaultKey);
            if (content == null) {
                content = FileUtils.readFirstLine(new SAFFile(getTextDir() + defaultKey));
                textCache.put(fileName, content);
                textCache.put(defaultKey, content);
            }
        }
        return content;
    }

    private static String getBaseDir() {
        return CustomApplication.getAppDir() + "biaoqian/";
    }

    public static Bitmap getBitmap(String fileName, boolean isPrimary) {
        return loadBitmap(fileName, isPrimary, true);
    }

    /**
     * Skips the lookup for an empty name and, when allowDefault is set, for the default key, so
     * getBitmap returns the button bitmap there instead of the cached built-in image. Otherwise it
     * tries the cache, then the file unless the name is already known to be missing. When nothing
     * is found it falls back to the primary or secondary button bitmap.
     */
    public static Bitmap loadBitmap(String fileName, boolean isPrimary, boolean allowDefault) {
        ensureDirs();
        Bitmap bitmap = null;
        if (!fileName.isEmpty() && !(fileName.equals(defaultKey) && allowDefault)) {
            bitmap = bitmapCache.get(fileName);
            if (bitmap == null && !missingBitmaps.contains(fileName)) {
                SAFFile rawFile = new SAFFile(getImageDir() + fileName);
                if (rawFile.exists()) {
                    try (InputStream in = new SAFFileInputStream(rawFile)) {
                        bitmap = BitmapFactory.decodeStream(in);
                        // A stream that does not decode puts null into the cache, so the next call
                        // tries the file again.
                        bitmapCache.put(fileName, bitmap);
                    } catch (IOException e) {

                    }
                } else {
                    // Remembers the missing file. A later saveImage fills bitmapCache, which is
                    // checked before this set.
                    missingBitmaps.add(fileName);
                }
            }
        }
        if (bitmap == null) {
            if (isPrimary) bitmap = primaryBitmap;
            else bitmap = secondaryBitmap;
        }
        return bitmap;
    }

    public static String getImageDir() {
        return getBaseDir() + "tubiao/";
    }

    /**
     * Returns null for malformed Base64 or for data that is not an image. saveImage then throws,
     * and saveImageIfAbsent catches it.
     */
    public static Bitmap decodeBase64(String imageData) {
        Bitmap output = null;
        try {
            byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
            output = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
        }
        return output;
    }

    /**
     * Writes only when no file exists for the name, so existing content is kept. Errors are
     * printed, not thrown.
     */
    public static void saveTextIfAbsent(String fileName, String fileContent) {
        SAFFile file = new SAFFile(getTextDir() + fileName);
        if (!file.exists()) {
            try {
                saveText(fileName, fileContent);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    public static void saveImageIfAbsent(String fileName, String imageData) {
        SAFFile file = new SAFFile(getImageDir() + fileName);
        if (!file.exists()) {
            try {
                saveImage(fileName, decodeBase64(imageData));
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }
}
