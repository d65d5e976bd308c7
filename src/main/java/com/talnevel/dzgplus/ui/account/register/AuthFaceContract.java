/*
 * Declares the contract between a view and a presenter for an identity check flow. The presenter
 * uploads ID images, submits a name and ID number, requests and checks codes, gets a face token,
 * verifies and submits the face result, and queries status. The view receives OCR results, loading
 * and progress changes, success or failure, and status responses.
 */
package com.talnevel.dzgplus.ui.account.register;

import android.graphics.Bitmap;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse;
import com.talnevel.dzgplus.data.response.CommonBaseResponse;
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 *
 *
 * 实名认证   人脸扫描流程
 */
public interface AuthFaceContract {

    interface AuthFaceView extends BaseView{


        //身份证识别成功后的回调
        void showOcrResult(@NotNull Bitmap bitmap,@NotNull UploadOcrImageResponse t);

        void setSubmitEnabled(boolean enabled);


        void showLoading();

        void hideLoading();

        void showAuthInfo(String name, String idNumber);

        void showProgress();

        void hideProgress();

        void showSuccess();

        void showFailure();

        //展示人脸验证结果
        void showAuthFaceResult(@NotNull AuthFaceStatusResponse t);

        //展示实名认证进度
        void showAuthFaceStatus(@NotNull AuthFaceStatusResponse response);

    }

    interface AuthFacePresenter {

        //上传身份证图片进行识别
        void uploadAuthImage(@NotNull String identityCardNoImgBase64, @NotNull Bitmap bitmap);

        //提交基本信息
        void submitAuthInfo(@NotNull String name, @NotNull String idNumber);




        //获取认证码
        void requestAuthCode(@NotNull String identifytradeCode);

        /**
         * Besides the SMS code, it takes a Kotlin callback that receives a String; because the
         * callback returns Unit, any value the lambda produces is ignored.
         */
        void checkAuthCode(@NotNull String smsCode,
                           @NotNull Function1<? super String, Unit> success);

        ///获取faceToken
        void requestFaceToken(@NotNull String smsCode);


        //验证人脸
        void verifyAuthFace(@NotNull String log, @NotNull Function0<Unit> success);


        /**
         * Hands the CommonBaseResponse to the caller's lambda instead of to a view method.
         */
        void submitAuthFace(@NotNull String identifytradeCode, @NotNull Function1<? super CommonBaseResponse, Unit> success);

        //获取实名认证进度
        void queryAuthFaceStatus(@NotNull Function1<? super AuthFaceStatusResponse, Unit> success);

        ///获取实名认证结果
        void requestAuthResult(@NotNull String identifytradeCode);

        /**
         * 获取实名认证状态
         */
        void requestAuthStatus(@NotNull String identifytradeCode);

        /**
         * Function0 carries no data, so the caller learns only that the success path ran.
         */
        void confirmAuth(@NotNull String identifytradeCode,
                         @NotNull Function0<Unit> success);

        //重置人脸流程
        void resetAuth();
    }
}
