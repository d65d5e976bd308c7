/*
 * Declares the link between the receipt screens and their presenter. View2 receives image-upload
 * and bank-info results, and each Presenter method takes a params string for one request and
 * reports success through a view callback or a block.
 */
package com.talnevel.dzgplus.ui.xinshanreceipt;

import android.graphics.Bitmap;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.dzgplus.data.response.FileUploadResponse;
import com.talnevel.dzgplus.data.response.MainBankInfoResponse;
import com.talnevel.dzgplus.data.response.MerchantInfoResponse;
import com.talnevel.dzgplus.data.response.XinShanSubmitResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface XinShanReceiptContract {

    interface View2 extends BaseView {
        void onImageUploaded(Bitmap bitmap, FileUploadResponse response);

        void onBankInfoLoaded(MainBankInfoResponse response);
    }

    interface Presenter {
        void uploadImage(String params, Bitmap bitmap);

        /**
         * The Function1 blocks receive the parsed response, while the Function0 blocks carry no
         * result and only signal completion.
         */
        void submitReceipt(String params, Function1<? super XinShanSubmitResponse, Unit> block);

        void queryMerchantInfo(String params, Function1<? super MerchantInfoResponse, Unit> block);

        void updateShopInfo(String params, Function0<Unit> block);

        void confirmAction(String params, Function0<Unit> block);

        void queryBankInfo(String params);
    }
}
