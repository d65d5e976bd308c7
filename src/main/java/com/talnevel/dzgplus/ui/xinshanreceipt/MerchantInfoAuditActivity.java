/*
 * Shows the review result for a merchant's submitted details and gives the single button an action
 * that matches it. loadExtras reads the status string from the launching Intent. init then picks
 * the icon and texts and stores a Function0 in btnClick, and bindKnowButton attaches a listener
 * that runs whatever btnClick holds at click time. For a passed review the action switches the
 * receipt code on through XinShanModel and opens the amount screen. A failed review reopens the
 * details screen, and any other status just closes this one. Views are looked up once and kept in
 * viewCache.
 */
package com.talnevel.dzgplus.ui.xinshanreceipt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.R;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.model.XinShanModel;
import com.talnevel.dzgplus.data.response.OpenPayStatusResonse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.ui.xinshanreceipt.receipt.MerchantSetAmountActivity;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import extensions.ViewExtensions;

import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;

public final class MerchantInfoAuditActivity extends UenBaseActivity {

    public static final Companion Companion = new Companion(null);
    /**
     * Single-entry array holding the reference for the lazy xinShanModel property, read at index 0
     * in getXinShanModel.
     */
    static final /* synthetic */ KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MerchantInfoAuditActivity.class), "xinShanModel", "getXinShanModel()Lcom/talnevel/dzgplus/data/model/XinShanModel;"))};
    /**
     * loadExtras overwrites this default, with null when the Intent or the extra is missing; a
     * null status ends in the close action in init.
     */
    private String shopStatus = "REGING";
    /**
     * Every path through init assigns this before bindKnowButton, so the listener never invokes a
     * null field.
     */
    private Function0<Unit> btnClick;
    /**
     * The model is built on first access by XinShanModelInit, with this activity as its lifecycle
     * provider.
     */
    private final Lazy xinShanModel = LazyKt.lazy(new XinShanModelInit());
    /**
     * Maps view ids to views; it is created on the first findViewCached call.
     */
    private HashMap viewCache;

    /**
     * 从 Intent 读取商户审核状态
     */
    @Override
    protected void loadExtras() {
        Bundle bundle;
        Intent intent = getIntent();
        String shopStatus = null;
        // Either a null Intent or null extras leaves shopStatus null.
        if (intent != null && (bundle = intent.getExtras()) != null) {
            shopStatus = bundle.getString("shopStatus");
        }
        this.shopStatus = shopStatus;
    }

    @Override
    protected void init() {
        TextView textView = (TextView) findViewCached(R.id.tvTitleBarCenter);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tvTitleBarCenter");
        textView.setText("商户信息审核");

        // Each case checks the hash and then equals, so only the exact strings FAIL, SUCCESS and
        // REGING match; any other value, or a hash match with different text, breaks out to the
        // default close action.
        String status = this.shopStatus;
        if (status != null) {
            switch (status.hashCode()) {
                case 2150174:
                    if (status.equals("FAIL")) {
                        ((ImageView) findViewCached(R.id.iv_audit)).setImageResource(com.talnevel.klehb.R.drawable.merchant_info_fail_ic);
                        TextView merchantStatusView = (TextView) findViewCached(R.id.tvMerchantStatus);
                        Intrinsics.checkExpressionValueIsNotNull(merchantStatusView, "tvMerchantStatus");
                        merchantStatusView.setText("审核未通过");
                        TextView statusHintView = (TextView) findViewCached(R.id.tvMerchantStatusHint);
                        Intrinsics.checkExpressionValueIsNotNull(statusHintView, "tvMerchantStatusHint");
                        statusHintView.setText("抱歉，您的商户资料审核未成功");
                        TextView statusHintWaitView = (TextView) findViewCached(R.id.tvMerchantStatusHintWait);
                        Intrinsics.checkExpressionValueIsNotNull(statusHintWaitView, "tvMerchantStatusHintWait");
                        // Only the failure state hides the waiting hint; the other states reuse
                        // that view for extra text.
                        ViewExtensions.setVisible(statusHintWaitView, false);
                        Button button = (Button) findViewCached(R.id.btnKnow);
                        Intrinsics.checkExpressionValueIsNotNull(button, "btnKnow");
                        button.setText("重新提交资料");
                        // On failure the button sends the merchant back to resubmit their details.
                        this.btnClick = (Function0) new RetrySubmitAction();
                        bindKnowButton();
                        return;
                    }
                    break;
                case -1149187101:
                    if (status.equals("SUCCESS")) {
                        ((ImageView) findViewCached(R.id.iv_audit)).setImageResource(com.talnevel.klehb.R.drawable.merchant_info_pass_ic);
                        TextView merchantStatusView = (TextView) findViewCached(R.id.tvMerchantStatus);
                        Intrinsics.checkExpressionValueIsNotNull(merchantStatusView, "tvMerchantStatus");
                        merchantStatusView.setText("审核通过");
                        TextView statusHintView = (TextView) findViewCached(R.id.tvMerchantStatusHint);
                        Intrinsics.checkExpressionValueIsNotNull(statusHintView, "tvMerchantStatusHint");
                        statusHintView.setText("您的商户资料已审核成功");
                        TextView statusHintWaitView = (TextView) findViewCached(R.id.tvMerchantStatusHintWait);
                        Intrinsics.checkExpressionValueIsNotNull(statusHintWaitView, "tvMerchantStatusHintWait");
                        statusHintWaitView.setText("点击下方按钮开启收款码进行收款");
                        Button button2 = (Button) findViewCached(R.id.btnKnow);
                        Intrinsics.checkExpressionValueIsNotNull(button2, "btnKnow");
                        button2.setText("开启收款码");
                        // On success the button runs the network call that switches the receipt
                        // code on.
                        this.btnClick = (Function0) new OpenReceiptAction();
                        bindKnowButton();
                        return;
                    }
                    break;
                case -1881466162:
                    if (status.equals("REGING")) {
                        ((ImageView) findViewCached(R.id.iv_audit)).setImageResource(com.talnevel.klehb.R.drawable.merchant_info_audit_ic);
                        TextView merchantStatusView = (TextView) findViewCached(R.id.tvMerchantStatus);
                        Intrinsics.checkExpressionValueIsNotNull(merchantStatusView, "tvMerchantStatus");
                        merchantStatusView.setText("系统审核中");
                        TextView statusHintView = (TextView) findViewCached(R.id.tvMerchantStatusHint);
                        Intrinsics.checkExpressionValueIsNotNull(statusHintView, "tvMerchantStatusHint");
                        statusHintView.setText("您的商户资料已成功提交");
                        TextView statusHintWaitView = (TextView) findViewCached(R.id.tvMerchantStatusHintWait);
                        Intrinsics.checkExpressionValueIsNotNull(statusHintWaitView, "tvMerchantStatusHintWait");
                        statusHintWaitView.setText("预计1～3个工作日审核完毕，请耐心等待！");
                        Button button4 = (Button) findViewCached(R.id.btnKnow);
                        Intrinsics.checkExpressionValueIsNotNull(button4, "btnKnow");
                        button4.setText("我知道了");
                        // While the review is pending the button only closes the screen.
                        this.btnClick = (Function0) new DismissAction();
                        bindKnowButton();
                        return;
                    }
                    break;
            }
        }
        // Reached for a null or unknown status: the image and texts are left as the layout defines
        // them and the button just closes the screen.
        this.btnClick = (Function0) new CloseAction();
        bindKnowButton();
    }

    /**
     * The listener reads btnClick only when clicked, so reassigning the field later would change
     * the click without binding again.
     */
    private final void bindKnowButton() {
        ((Button) findViewCached(R.id.btnKnow)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MerchantInfoAuditActivity.this.btnClick.invoke();
            }
        });
    }

    @Override
    public View findViewCached(int intKey) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // The int id is boxed to an Integer key for the map.
        View childView = (View) this.viewCache.get(intKey);
        // A cached null counts as a miss, so an id absent from the layout is looked up again and
        // stored again on every call.
        if (childView != null) {
            return childView;
        }
        View findViewById = findViewById(intKey);
        this.viewCache.put(intKey, findViewById);
        return findViewById;
    }

    @Override
    protected int getLayoutId() {
        return com.talnevel.klehb.R.layout.merchant_info_audit;
    }

    /**
     * The first call runs XinShanModelInit; later calls return the same instance.
     */
    private final XinShanModel getXinShanModel() {
        Lazy lazy = this.xinShanModel;
        KProperty kProperty = delegatedProperties[0];
        return (XinShanModel) lazy.getValue();
    }

    /**
     * Has no members besides its constructors; the Companion field holds its only instance.
     */
    public static final class Companion {

        private Companion() {

        }

        /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Initializer for the lazy property, returning a new XinShanModel tied to this activity.
     */
    final class XinShanModelInit extends Lambda implements Function0 {
        XinShanModelInit() {
            super(0);
        }

        @Override
        public Object invoke() {
            return createModel();
        }

        public final XinShanModel createModel() {
            return new XinShanModel((LifecycleProvider) MerchantInfoAuditActivity.this);
        }
    }

    /***
     * 开启收款码
     */

    final class OpenReceiptAction extends Lambda implements Function0 {
        OpenReceiptAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            perform();
            return Unit.INSTANCE;
        }

        public final void perform() {
            String params;
            // Builds the request parameters for the stored shop number with status "1"; the
            // resulting string is passed unchanged to the model.
            params = ParamServiceProvider.INSTANCE.getParamService().updateXinshanPayStatus(ShopInfoStore.INSTANCE.getShopNo(), "1");
            // onSubscribe shows the loading indicator, and both onSuccess and onError dismiss it.
            MerchantInfoAuditActivity.this.getXinShanModel().updateXinShanOpenPayStatus(params, new ResponseCallback<OpenPayStatusResonse>() {

                @Override
                public void onSuccess(OpenPayStatusResonse response) {
                    MerchantInfoAuditActivity.this.dismissLoading();
                    // After success the amount screen opens and this screen finishes, so Back does
                    // not return to the audit result.
                    AnkoInternals.internalStartActivity(MerchantInfoAuditActivity.this, MerchantSetAmountActivity.class, new Pair[0]);
                    MerchantInfoAuditActivity.this.finish();
                }

                @Override
                public void onError(ApiException e) {
                    Intrinsics.checkParameterIsNotNull(e, "e");
                    // On error only the indicator is dismissed; the screen and its button stay as
                    // they were, so the merchant can tap again.
                    MerchantInfoAuditActivity.this.dismissLoading();
                }

                @Override
                public void onSubscribe(Disposable d) {
                    Intrinsics.checkParameterIsNotNull(d, "d");
                    MerchantInfoAuditActivity.this.showLoading(null, false);
                }
            });
        }
    }


    /**
     * 未匹配到审核状态时关闭当前界面
     */
    final class CloseAction extends Lambda implements Function0 {
        CloseAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            perform();
            return Unit.INSTANCE;
        }

        public final void perform() {
            // Calls the enclosing activity's finish.
            finish();
        }
    }


    /**
     * 重新提交资料
     */
    final class RetrySubmitAction extends Lambda implements Function0 {
        RetrySubmitAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            perform();
            return Unit.INSTANCE;
        }

        public final void perform() {
            // Opens the details screen and finishes this one, so returning from it does not land
            // back here.
            AnkoInternals.internalStartActivity(MerchantInfoAuditActivity.this, MerchantInfoAuthActivity.class, new Pair[0]);
            finish();
        }
    }


    /**
     * 关闭当前界面
     */
    final class DismissAction extends Lambda implements Function0 {
        DismissAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            perform();
            return Unit.INSTANCE;
        }

        public final void perform() {
            // Same effect as CloseAction, but this one is chosen only for the pending review
            // state.
            finish();
        }
    }

}
