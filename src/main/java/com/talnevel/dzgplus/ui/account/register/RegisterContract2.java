/*
 * Declares what a registration screen must show: the bitmap with its OCR response, the list of
 * required images, and the result of submitting them, which may be null.
 */
package com.talnevel.dzgplus.ui.account.register;

import android.graphics.Bitmap;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.dzgplus.data.response.RegisterImageResponse;
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * 注册时营业资质图片的查询、识别与提交
 */
public interface RegisterContract2 {

    /**
     * Presenters also call showLoading, hideLoading and showToast on this view; those methods come
     * from BaseView.
     */
    interface RegisterView extends BaseView{

        //图片识别成功后的回调
        void showOcrResult(@NotNull Bitmap bitmap,@NotNull UploadOcrImageResponse t);

        //查询需要上传的营业资质图片
        void showRegisterImage(@NotNull RegisterImageResponse t);

        //提交营业资质的事件 成功后的回调
        void showSubmitResult(@Nullable String result);
    }
}
