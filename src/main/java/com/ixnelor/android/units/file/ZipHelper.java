package com.ixnelor.android.units.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files and directories into one zip written through SafFileOutputStream.
 */
public class ZipHelper {
    static {
        new DecimalFormat("#.00");
        new DecimalFormat("#.0");
    }

    //把文件zip
    public static void zipFiles(File[] files, File outFile,boolean delFile,boolean trimLastChar) throws IOException {
        BufferedOutputStream bufferedOut;
        ZipOutputStream zipOut;

        bufferedOut = new BufferedOutputStream(new SafFileOutputStream(outFile));
        zipOut = new ZipOutputStream(bufferedOut);

        List<List<File>> lists = new ArrayList<List<File>>();   //删除用
        List<File> packed = new ArrayList<File>();
        for(File file : files) {    //压缩文件
            // A failure on one input is swallowed, so that input is left out of the zip and is not
            // deleted, while the rest are still packed.
            try {
                String fileDir = "";
                if(file.isDirectory())fileDir = file.getName();
                List<File> list = addFilesToZip(file, fileDir, zipOut,trimLastChar);
                lists.add(list);
                packed.add(file);
            }catch(Exception e){

            }
        }
        // The archive is fully closed before anything is deleted, so sources are only removed once
        // the zip is complete.
        zipOut.closeEntry();
        zipOut.close();
        if(delFile) { //删除已压缩文件及其 带空目录
            for(List<File> list : lists) {
                for(File rmFile : list) {
                    rmFile.delete();
                }
            }
            // Top-level inputs go last, after the files inside them were removed.
            for(File file : packed)file.delete();
        }
    }
    /*
     *	file 文件或目录
     *	fileDirPath 放入zip时文件前的文件夹目录
     *	zipOut
     *	trimLastChar 为true时条目名去掉文件名最后一个字符
     *	返回添加成功文件 删除用
     */
    private static List<File> addFilesToZip(File file,String fileDirPath,ZipOutputStream zipOut,boolean trimLastChar)
            throws IOException{
        List<File> rmFileList = new ArrayList<File>();    //删除文件列表
        File[] files = null;
        if(file.isDirectory()) {     //如果是目录的话先转成文件
            files = file.listFiles();
            // A directory gets its own entry ending in "/", so empty directories are kept in the
            // archive.
            ZipEntry zipEntry = new ZipEntry(fileDirPath + "/");
            zipOut.putNextEntry(zipEntry);
        }else{
            files = new File[]{file};
        }
        byte[] buf = new byte[1024];
        if(files != null) {
            for(File child : files) {
                int len;
                if(!child.isDirectory()){
                    InputStream sin = new SAFFileInputStream(child);//输入流
                    BufferedInputStream in = new BufferedInputStream(sin);//缓冲字节输入流
                    // A top-level file has no folder, so its entry name is the bare file name.
                    String entryDir = fileDirPath.isEmpty() ? "" : fileDirPath + "/";
                    if(!trimLastChar) {
                        ZipEntry zipEntry = new ZipEntry(entryDir + child.getName());
                        zipOut.putNextEntry(zipEntry);
                    }else{

                        // Drops the last character of the name, e.g. "log1" is stored as "log".
                        ZipEntry zipEntry = new ZipEntry(entryDir+child.getName().substring(0,child.getName().length()-1));
                        zipOut.putNextEntry(zipEntry);
                    }
                    try {
                        while ((len = in.read(buf)) > 0) {
                            zipOut.write(buf, 0, len);
                        }
                    } finally {
                        // Only the input is closed; the zip entry stays open until the next
                        // putNextEntry or closeEntry.
                        sin.close();
                    }
                    rmFileList.add(child);
                }else{  //如果为一个目录
                    // Recursion builds nested names like "dir/sub/file"; the files it packed, then
                    // the directory itself, join this list for deletion.
                    List<File> list = addFilesToZip(child,fileDirPath+"/"+child.getName(),zipOut,trimLastChar);
                    for(File rms : list)rmFileList.add(rms);    //list的文件，放到删除列表里
                    rmFileList.add(child);
                }
            }
        }
        return rmFileList;
    }
}
