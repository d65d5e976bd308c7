/*
 * Reuses the shop-info upload screen to collect only the hand-held ID card photo. Tapping the
 * hand-held area sets the picture type to HOLD_IDPIC, then opens the inherited picture source
 * dialog. Commit reads the stored hand-held picture and sends it in an ID card update whose other
 * fields are empty strings. On success it clears the hand-photo-required flag, shows a toast and
 * closes the screen.
 */
package com.talnevel.dzgplus.ui.account.register;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.cache.AppConfig;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.utils.view.ViewUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class UploadHandActivity extends UploadShopInfoActivity {
    private HashMap viewCache;

    @Override
    protected void init() {
        TextView titleView = (TextView)this.getCachedView(com.talnevel.dzgplus.R.id.tvTitleBarCenter);
        titleView.setText((CharSequence)"补录身份证手持照");
        // The same cached title view is looked up again so it can be made visible after its text
        // is set.
        titleView = (TextView)this.getCachedView(com.talnevel.dzgplus.R.id.tvTitleBarCenter);
        ViewUtils.show((View)titleView);
        LinearLayout handLayout = (LinearLayout)this.getCachedView(com.talnevel.dzgplus.R.id.llIdCardHand);
        handLayout.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The picture type has to be set before the dialog opens, so the chosen picture is
                // handled as the hand-held photo.
                UploadHandActivity.this.setPicType("HOLD_IDPIC");
                UploadHandActivity.this.showPicSourceDialog();
            }
        }));
        Button commitButton = (Button)this.getCachedView(com.talnevel.dzgplus.R.id.btnCommitShopInfo);
        commitButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CharSequence handHeldPic = (CharSequence)UploadHandActivity.this.getHandHeld();
                // A null or empty hand-held picture stops the commit with a toast, and no request
                // is built.
                if(handHeldPic == null || handHeldPic.length() == 0) {
                    Toast toast = Toast.makeText((Context)UploadHandActivity.this, "请上传身份证手持照", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                MerchantApi paramService = ParamServiceProvider.INSTANCE.getParamService();
                String shopId = ShopInfoStore.INSTANCE.getShopId();
                // Only the last argument carries data; the five fields before it are passed as
                // empty strings.
                String json = paramService.updateIdCardInfo(shopId, "", "", "", "", "", UploadHandActivity.this.getHandHeld());
                // The callback runs with the presenter's response, which it does not read. It
                // clears the hand-photo flag, then toasts and finishes.
                UploadHandActivity.this.getPresenter2().submitAuthFace(json, (Function1)(new Function1() {
                    @Override
                    public Object invoke(Object response) {
                        AppConfig.INSTANCE.setHandPhotoRequired(false);
                        Toast toast = Toast.makeText((Context)UploadHandActivity.this, "补录身份证手持照完成", Toast.LENGTH_SHORT);
                        toast.show();
                        UploadHandActivity.this.finish();
                        return Unit.INSTANCE;
                    }
                }));
            }
        }));
    }

    @Override
    public View getCachedView(int i) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(i));
        if(view == null) {
            view = this.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return com.talnevel.klehb.R.layout.activity_upload_hand;
    }

    @Override
    protected void initTitleBar() {
    }
}
