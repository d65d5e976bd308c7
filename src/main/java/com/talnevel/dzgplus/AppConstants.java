/*
 * Holds app-wide fixed values behind one shared instance: display alpha values, QR-code drawable
 * ids, a debug flag, build identifiers and the user-agreement page address. It also has a check
 * that reads flags from the current account.
 */
package com.talnevel.dzgplus;

import com.talnevel.dzgplus.data.cache.AccountInfo;
import com.talnevel.dzgplus.ui.webview.AppUrls;
import com.talnevel.klehb.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * @desc 常量定义
 * @file AppConstants.java
 */
public final class AppConstants {

    public final static AppConstants instance = new AppConstants();

    private final static float[] alphaValues = {0.65f, 0.6f, 0.65f};
    private final static int[] qrCodeImages = {R.drawable.img_share_qrcode_1, R.drawable.img_share_qrcode_2, R.drawable.img_share_qrcode_3};

    private final static boolean debugMode = false;

    /**
     * Built once when the class loads, by appending the page path to the base URL AppUrls reports
     * at that moment; later base URL changes do not reach this value.
     */
    private final static String agreementUrl = AppUrls.INSTANCE.getURL() + "/dgjs/jsdpagree.html";

    private final static int baseCode = 239162;
    private static String buildId = "af482e4bb7";
    private static int currentCode = 239163;

    private AppConstants() {

    }

    public final float[] getAlphaValues() {
        return alphaValues;
    }

    public final int[] getQrCodeImages() {
        return qrCodeImages;
    }

    public final boolean isDebugMode() {
        return debugMode;
    }

    public static String getAgreementUrl() {
        return agreementUrl;
    }

    /**
     * True only when all four current-account flags match exactly: video switch "1", deposit mark
     * "1", deposit status "0" and face-auth flag "0". areEqual treats a null flag as unequal, so
     * any missing flag gives false.
     */
    public final boolean canUseDeposit() {
        return Intrinsics.areEqual(AccountInfo.current.getVideoSwitch(), "1") && Intrinsics.areEqual(AccountInfo.current.getDepositMark(), "1") && Intrinsics.areEqual(AccountInfo.current.getDepositStatus(), "0") && Intrinsics.areEqual(AccountInfo.current.getFaceAuthFlag(), "0");
    }

    public final String getBuildId() {
        return buildId;
    }

    public final int getCurrentCode() {
        return currentCode;
    }

}
