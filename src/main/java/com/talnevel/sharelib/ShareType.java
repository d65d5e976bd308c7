/*
 * Kinds of content a share can carry, one for each IShare method variant.
 */
package com.talnevel.sharelib;

/**
 * 分享内容的类型
 */
public enum ShareType {
    TEXT, IMAGE_BITMAP, IMAGE_BYTES, IMAGE_FILE, WEB_URL, FILE
}
