package com.syrevan.mpos.api;

import com.syrevan.mpos.listener.OnDisplayQRCodeListener;
import com.syrevan.mpos.listener.OnIconInfoListener;
import com.syrevan.mpos.module.DisplayContentEntity;
import com.syrevan.mpos.module.IconInfoEntity;
import com.syrevan.mpos.module.QrCodeEntity;

import java.util.List;

/**
 * display
 */
public interface Display {

    /**
     * show multiline content
     *
     * @param displayList list info of {@link DisplayContentEntity}
     */
    void onShowMultiLine(List<DisplayContentEntity> displayList);

    /**
     * display a qrcode by size and qrcode style
     *
     * @param qrCodeEntity {@link QrCodeEntity#getWidth()}
     *                     and {@link QrCodeEntity#getHeight()}
     *                     must over 0
     * @param listener     {@link OnDisplayQRCodeListener}
     * @throws Exception
     */
    void displayQRCode(QrCodeEntity qrCodeEntity, OnDisplayQRCodeListener listener) throws Exception;

    /**
     * clean screen
     * don't use too frequently
     */
    void requestCleanScreen();

    /**
     * set icon info
     *
     */
    void setIconInfo(IconInfoEntity iconInfo, OnIconInfoListener listener) throws Exception;

    /**
     * get icon lib info
     */
    void getIconLibInfo(OnIconInfoListener iconInfoListener);
    /**
     * set icon lib info
     */
    void setIconLibInfo(String dataStrIndex, int iconNum);


    /**
     *
     * @param position 0~3
     * @param lineNum  0~6
     * @param iconNum 0~3
     */
    void displayIcon(int position, int lineNum, int iconNum);
}
