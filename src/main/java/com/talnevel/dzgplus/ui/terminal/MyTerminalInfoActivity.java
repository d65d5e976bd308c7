/*
 * Shows the account's terminal number and type, then queries the server for the user's terminal to
 * decide whether to reveal a title-bar help icon. The terminal and deal models are created lazily
 * with this activity as their lifecycle provider; only the terminal model is read here. init fills
 * the title and text fields from cached AccountInfo, Terminal and PosInfo data, hides the right
 * title-bar icon, and starts loadTerminalInfo, whose callback shows that icon when the response's
 * unbind flag equals "1". Tapping the icon opens TerminalExplainActivity for request 101, and a
 * RESULT_OK reply closes this screen.
 */
package com.talnevel.dzgplus.ui.terminal;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.DealRequests;
import com.talnevel.dzgplus.data.api.TerminalApi;
import com.talnevel.dzgplus.data.api.TerminalModel;
import com.talnevel.dzgplus.data.account.Terminal;
import com.talnevel.dzgplus.data.cache.AccountInfo;
import com.talnevel.dzgplus.data.cache.AppConfig;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.MyTerminalResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.utils.view.ViewUtils;
import com.talnevel.poslib.data.PosInfo;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class MyTerminalInfoActivity extends UenBaseActivity {
    /**
     * Kotlin property references for dealModel at index 0 and terminalModel at index 1;
     * getTerminalModel reads index 1 into a local that nothing uses.
     */
    static final KProperty[] $$delegatedProperties = {(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MyTerminalInfoActivity.class), "dealModel", "getDealModel()Lcom/talnevel/dzgplus/data/model/IDealModel;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MyTerminalInfoActivity.class), "terminalModel", "getTerminalModel()Lcom/talnevel/dzgplus/data/model/ITerminalModel;"))};
    public static final Companion Companion = new Companion(null);
    private final Lazy dealModelLazy;
    private HashMap _$_findViewCache;
    private final Lazy terminalModelLazy;

    public MyTerminalInfoActivity() {
        // Local Lambda subclasses act as the lazy initializers; declared inside the constructor,
        // they capture MyTerminalInfoActivity.this, which is passed on as the LifecycleProvider.
        final class DealModelInitializer extends Lambda<DealRequests> implements Function0<DealRequests> {
            @Override
            public DealRequests invoke() {
                return this.createDealModel();
            }

            public final DealRequests createDealModel() {
                return new DealRequests((LifecycleProvider<?>)MyTerminalInfoActivity.this);
            }

            DealModelInitializer() {
                super(0);
            }
        }
        // Each lazy is created in the constructor but runs its initializer only on the first
        // getValue, after the activity object fully exists.
        this.dealModelLazy = LazyKt.lazy((Function0)new DealModelInitializer());
        final class TerminalModelInitializer extends Lambda<TerminalModel> implements Function0<TerminalModel> {
            @Override
            public TerminalModel invoke() {
                return this.createTerminalModel();
            }

            public final TerminalModel createTerminalModel() {
                // Returns a TerminalApi typed as TerminalModel; getTerminalModel casts back to
                // TerminalApi, so this initializer must keep producing that type.
                return new TerminalApi((LifecycleProvider<?>)MyTerminalInfoActivity.this);
            }

            TerminalModelInitializer() {
                super(0);
            }
        }
        this.terminalModelLazy = LazyKt.lazy((Function0)new TerminalModelInitializer());
    }

    private final TerminalApi getTerminalModel() {
        Lazy lazy = this.terminalModelLazy;
        KProperty kProperty = $$delegatedProperties[1];
        // The first call builds the TerminalApi and caches it; lazy's default synchronized mode
        // makes later calls return the same instance.
        return (TerminalApi)lazy.getValue();
    }

    /**
     * Lazily created map from view id to view; findViewById runs only on a miss, and ids that
     * resolve to null are looked up again each time because the stored null reads as a miss.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return com.talnevel.klehb.R.layout.terminal_activity_info;
    }

    @Override
    protected void init() {
        TextView tvTitleBarCenter = (TextView)this._$_findCachedViewById(com.talnevel.dzgplus.R.id.tvTitleBarCenter);
        Intrinsics.checkExpressionValueIsNotNull(tvTitleBarCenter, "tvTitleBarCenter");
        tvTitleBarCenter.setText((CharSequence)"\u6211\u7684\u673a\u5177");
        // The help icon starts hidden and is shown only by a successful terminal query whose
        // unbind flag is "1"; its image and click handler are set now so it works once shown.
        ImageView ivTitleBarRight = (ImageView)this._$_findCachedViewById(com.talnevel.dzgplus.R.id.ivTitleBarRight);
        Intrinsics.checkExpressionValueIsNotNull(ivTitleBarRight, "ivTitleBarRight");
        ViewUtils.hide((View)ivTitleBarRight);
        ((ImageView)this._$_findCachedViewById(com.talnevel.dzgplus.R.id.ivTitleBarRight)).setImageResource(com.talnevel.klehb.R.drawable.swiping_question_mark);
        ((ImageView)this._$_findCachedViewById(com.talnevel.dzgplus.R.id.ivTitleBarRight)).setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                AnkoInternals.internalStartActivityForResult(MyTerminalInfoActivity.this, TerminalExplainActivity.class, 101, new Pair[0]);
            }
        });
        TextView tvTerminalNo = (TextView)this._$_findCachedViewById(com.talnevel.dzgplus.R.id.tvTerminalNo);
        Intrinsics.checkExpressionValueIsNotNull(tvTerminalNo, "tvTerminalNo");
        tvTerminalNo.setText((CharSequence)AccountInfo.INSTANCE.getTerminalNo());
        // The terminal type comes from the stored PosInfo display name when
        // AccountInfo.getBtSupport equals "1", otherwise from the account's cached term type
        // string.
        if (Intrinsics.areEqual(AccountInfo.INSTANCE.getBtSupport(), "1")) {
            TextView tvTerminalType = (TextView)this._$_findCachedViewById(com.talnevel.dzgplus.R.id.tvTerminalType);
            Intrinsics.checkExpressionValueIsNotNull(tvTerminalType, "tvTerminalType");
            PosInfo terminalInfo = Terminal.INSTANCE.getPosInfo();
            // With no stored PosInfo, null is passed and the TextView shows empty text.
            tvTerminalType.setText((CharSequence)(terminalInfo != null ? terminalInfo.getDisplayName() : null));
        } else {
            TextView tvTerminalType = (TextView)this._$_findCachedViewById(com.talnevel.dzgplus.R.id.tvTerminalType);
            Intrinsics.checkExpressionValueIsNotNull(tvTerminalType, "tvTerminalType");
            tvTerminalType.setText((CharSequence)AccountInfo.INSTANCE.getTermType());
        }
        // prepareViews is empty, so loadTerminalInfo is the only work after the fields are filled.
        this.prepareViews();
        this.loadTerminalInfo();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the help screen's request 101 closes this screen.
        if (requestCode == 101 && RESULT_OK == resultCode) {
            this.finish();
        }
    }

    private final void prepareViews() {
    }

    private final void loadTerminalInfo() {
        MerchantApi paramService = ParamServiceProvider.instance.getParamService();
        String phone = AppConfig.INSTANCE.getPhone();
        // A missing stored phone becomes an empty string so queryByPhone always receives a
        // non-null value.
        if (phone == null) {
            phone = "";
        }
        // Builds the request parameter string from the fixed code "199009" and the phone; the
        // result goes unchanged to getMyTerminal.
        String param = paramService.queryByPhone("199009", phone);
        this.getTerminalModel().getMyTerminal(param, (ResponseCallback<MyTerminalResponse>)new ResponseCallback<MyTerminalResponse>(){

            @Override
            public void onSubscribe(Disposable disposable) {
                Intrinsics.checkParameterIsNotNull(disposable, "d");
                // Both parameters of showLoading at their default values.
                MyTerminalInfoActivity.this.showLoading(null, false);
            }

            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                // Loading is dismissed first in both the error and success paths, so the spinner
                // ends with the request.
                MyTerminalInfoActivity.this.dismissLoading();
                String msg = throwable.getMsg();
                // checkExpressionValueIsNotNull throws if getMsg returns null, so an ApiException
                // without a message fails here instead of showing a toast.
                Intrinsics.checkExpressionValueIsNotNull(msg, "throwable.msg");
                ViewUtils.showToast(msg);
            }

            @Override
            public void onSuccess(MyTerminalResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                MyTerminalInfoActivity.this.dismissLoading();
                // Any unbind flag other than "1", including null, leaves the icon hidden.
                if (Intrinsics.areEqual(t.getUnbindFlag(), "1")) {
                    ImageView ivTitleBarRight = (ImageView)MyTerminalInfoActivity.this._$_findCachedViewById(com.talnevel.dzgplus.R.id.ivTitleBarRight);
                    Intrinsics.checkExpressionValueIsNotNull(ivTitleBarRight, "ivTitleBarRight");
                    ViewUtils.show((View)ivTitleBarRight);
                }
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

}
