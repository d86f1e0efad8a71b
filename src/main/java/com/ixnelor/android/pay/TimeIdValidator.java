/*
 * Checks a two-line timeid.opt file in the app's files directory. The trimmed first line must be
 * 16 characters long, and the second line must equal a stamp built from the modification time of
 * filelist.opt in the same directory. isValid returns false on any mismatch, including a missing
 * file, which reads as zero lines.
 */
package com.ixnelor.android.pay;

import com.ixnelor.android.activity.CustomApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TimeIdValidator {
    public static boolean isValid() {
        File f = getTimeIdFile();
        String[] datas = readLines(f);
        if (datas.length != 2) return false;
        // The trim lets surrounding spaces through on the first line.
        if (datas[0].trim().length() != 16) return false;
        String s = getFileListStamp();
        // The second line is compared untrimmed, so a trailing space fails the check.
        if (!datas[1].equals(s)) return false;
        return true;
    }

    private static String getAppDir() {
        String dir = CustomApplication.instance.getFilesDir().getAbsolutePath() + "/";
        return dir;
    }

    public static File getTimeIdFile() {
        File f = new File(getAppDir() + "timeid.opt");
        return f;
    }

    private static String getFileListStamp() {
        File f = new File(getAppDir() + "filelist.opt");
        // lastModified gives 0 for a missing file, producing "0"; a time of 1000 produces "3000".
        return String.valueOf(f.lastModified() * 3);
    }

    public static String[] readLines(File f) {
        List<String> lines = new ArrayList<>();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                lines.add(line);
            }
            reader.close();
        } catch (IOException e) {
            // a missing or unreadable file yields the lines read so far
        }

        return lines.toArray(new String[0]);
    }
}
