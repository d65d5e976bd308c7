/*
 * Contract for one share channel: text, an image given as a Bitmap, as a file path with a
 * thumbnail, or as raw bytes, a web page, and a file, each sent to a SharePlatform with a result
 * listener. Every method returns whether the channel took the request.
 */
package com.talnevel.sharelib;

import android.graphics.Bitmap;

/**
 * 一个分享渠道；返回 true 表示请求已交给该渠道
 */
public interface IShare {
    boolean shareText(String text, String title, String description, SharePlatform sharePlatform, ShareResultListener listener);

    boolean shareImage(Bitmap bitmap, String title, String description, SharePlatform sharePlatform, ShareResultListener listener);

    boolean shareImage(String imagePath, Bitmap thumbnail, String title, String description, SharePlatform sharePlatform, ShareResultListener listener);

    boolean shareImage(byte[] imageData, String title, String description, SharePlatform sharePlatform, ShareResultListener listener);

    boolean shareWebPage(String url, String title, String description, SharePlatform sharePlatform, ShareResultListener listener);

    boolean shareFile(String filePath, String title, String description, SharePlatform sharePlatform, ShareResultListener listener);
}
