/*
 * Copies, reads and writes files through the SAFFile input and output stream classes, so the same
 * calls work for content-resolver files and plain files. copyAsset and copyFile both pass their
 * streams to copyStream, which always closes them. readFirstLine, readLines and writeLines swallow
 * errors and return an empty or partial result, or write nothing, instead of throwing.
 */
package com.ixnelor.android.units.tools;

import android.content.Context;

import com.ixnelor.android.units.file.SAFFile;
import com.ixnelor.android.units.file.SAFFileInputStream;
import com.ixnelor.android.units.file.SafFileOutputStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    public static void copyAsset(Context context, String assetName, String targetPath) throws Exception {
        InputStream in = context.getAssets().open(assetName);
        File file = new SAFFile(targetPath);
        // targetPath must contain a parent folder, since getParentFile returns null for a bare
        // name; mkdirs creates any missing folders before the file.
        file.getParentFile().mkdirs();
        file.createNewFile();
        OutputStream out = new SafFileOutputStream(file);
        copyStream(in, out);
    }
    public static void copyFile(File src,File dst)throws Exception{
        try {
            InputStream in = new SAFFileInputStream(src);
            OutputStream out = new SafFileOutputStream(dst);
            copyStream(in, out);
        }catch (Throwable e){
            // Any failure, errors included, is rethrown as a plain Exception that keeps only the
            // message.
            throw new Exception(e.getMessage());
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws Exception {
        try {
            int readLen = 0;
            byte[] readByets = new byte[1024];
            // read returns -1 only at end of stream, and each pass writes just the bytes read;
            // e.g. a 1324-byte file is copied as 1024 bytes, then 300.
            while((readLen = in.read(readByets)) != -1) {
                out.write(readByets, 0, readLen);
            }
        } catch (Throwable t) {
            throw new Exception(t.getMessage());
        } finally {
            // Both closes run even when copying fails, and each has its own guard, so a failing
            // input close still lets the output close.
            try {
                in.close();
            } catch (IOException e) {

            }
            try {
                out.close();
            } catch (IOException e) {

            }
        }
    }
    public static String readFirstLine(File file){
        String str = "";
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    new SAFFileInputStream(file)));
            String line = br.readLine();
            try {
                br.close();
            } catch (Exception e) {
                // If close fails, the line is returned as read, which is null for an empty file.
                return line;
            }
            // An empty file gives null from readLine, so the empty string is returned then.
            if(line != null){
                str = line;
            }
        } catch (Exception e) {
        }
        return str;
    }

    public static String[] readLines(File file){
        List<String> strings = new ArrayList<> ();
        try {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    new SAFFileInputStream(file)))) {
                String line = null;
                while ((line = br.readLine()) != null) {
                    strings.add(line);
                }
            }
        } catch (Exception e) {
        }
        // A failure partway through keeps the lines already read, so a partial array can come
        // back.
        return strings.toArray(new String[]{});
    }

    public static void writeLines(String[] lines,File file){
        try {
            file.createNewFile();
            try (BufferedWriter br = new BufferedWriter(new OutputStreamWriter(
                    new SafFileOutputStream(file)))) {
                // newLine adds the platform line separator after every line, the last included.
                for(String line:lines) {
                    br.write(line);
                    br.newLine();
                }
            }
        } catch (IOException e) {
        }
    }
}
