/*
 * Reads a file or stream fully into a byte array, and takes the file name off a path, with or
 * without its extension. Both readers swallow errors and return null instead of throwing.
 */
package com.fennevia.xms.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Returns null if the file cannot be opened or read; try-with-resources closes the stream
     * either way.
     */
    public static byte[] readFile2Bytes(String fileName) {
        byte[] buffer = null;
        try (FileInputStream fis = new FileInputStream(fileName)) {
            buffer = readInputStream2Bytes(fis);
        } catch (IOException e) {
        }
        return buffer;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The caller's stream is left open, and any
     * exception, even after part of it has been read, yields null.
     */
    public static byte[] readInputStream2Bytes(InputStream inputStream){
        byte[] buffer = null;
        ByteArrayOutputStream bos = null;
        byte[] b = new byte[1024];
        try {
            bos = new ByteArrayOutputStream();
            int len = 0;
            while ((len = inputStream.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            buffer = bos.toByteArray();
        } catch (Exception e) {
        }
        return buffer;
    }

    public static String getFileNameWithNOExt(String fullFileName){
        File fileName = new File(fullFileName);
        String name = fileName.getName();
        // a name without a dot has no extension to strip
        String extName = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf("."));
        // Only the last dot counts: /a/b/report.tar.gz gives report.tar, and .bashrc gives an
        // empty string.
        String nameWithOutExt = name.substring(0, name.length()-extName.length());
       return nameWithOutExt;
    }
    public static String getFileNameWithExt(String fullFileName){
        File fileName = new File(fullFileName);
        String nameWithExt = fileName.getName();
        return nameWithExt;
    }
}
