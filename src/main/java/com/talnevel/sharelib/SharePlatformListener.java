/*
 * Callback receiving the platform the user picked in the share dialog, as its SharePlatformData.
 */
package com.talnevel.sharelib;

import com.talnevel.sharelib.ui.SharePlatformData;

/**
 * 分享框中点选了某个平台
 */
public interface SharePlatformListener {
    void onSharePlatform(SharePlatformData platformData);
}
