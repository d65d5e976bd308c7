/*
 * Acts as one check in a chain, which fails while the User singleton reports both the stock-shop
 * hand-held ID flag and the additional hand card flag. When it fails, perform shows a dialog that
 * cannot be dismissed. Its confirm action starts UploadHandActivity from the dialog's own activity
 * and then clears the ChainExecutor's shared instance. The activity passed to the constructor is
 * used only as the dialog's host.
 */
package com.talnevel.dzgplus.service.check;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.service.chain.ChainExecutor;
import com.talnevel.dzgplus.service.chain.Check;
import com.talnevel.dzgplus.ui.account.register.UploadHandActivity;
import com.talnevel.dzgplus.widget.dialog.CallDialog;
import com.talnevel.dzgplus.widget.dialog.DialogHelper;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 商户资料（身份证手持照）校验
 */
public final class MerchantProfileCheck implements Check {
    private final FragmentActivity activity;

    public MerchantProfileCheck(FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    /**
     * Fails only when both User flags are true; flags (true, false) or (false, true) give true and
     * the check passes.
     */
    @Override
    public boolean isPassed() {
        // 存量商户需要补充手持身份证照时不通过
        return !(User.INSTANCE.getStockShopHoldIdCardIdCardAdd() && User.INSTANCE.isAdditionalHandCard());
    }

    @Override
    public void perform() {
        DialogHelper.show(new Function1<CallDialog, Unit>() {
            @Override
            public Unit invoke(final CallDialog dialog) {
                Intrinsics.checkParameterIsNotNull(dialog, "$receiver");
                dialog.setActivity(activity);
                dialog.setContent("为响应监管要求，请补充身份证手持照信息，可开启继续交易");
                dialog.setPositiveText("前往补充");
                // With both cancel options off, neither back nor a touch outside closes the
                // dialog.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnConfirm(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // The dialog's activity is read back at click time and null-checked; when
                        // it is null no screen starts, but the chain is still cleared.
                        FragmentActivity dialogActivity = dialog.getActivity();
                        if (dialogActivity != null) {
                            AnkoInternals.internalStartActivity((Context)dialogActivity, UploadHandActivity.class, new Pair[0]);
                        }

                        // Runs on both paths, whether or not the upload screen was started.
                        ChainExecutor.Companion.getInstance().clear();
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }
}
