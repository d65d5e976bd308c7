/*
 * Blocks a run until User reports a bound bank card, using a confirm-or-cancel dialog. Confirming
 * opens ReceiveCardActivity, and both buttons clear the shared executor.
 */
package com.talnevel.dzgplus.service.check;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.service.chain.ChainExecutor;
import com.talnevel.dzgplus.service.chain.Check;
import com.talnevel.dzgplus.ui.account.card.ReceiveCardActivity;
import com.talnevel.dzgplus.widget.dialog.CallDialog;
import com.talnevel.dzgplus.widget.dialog.DialogHelper;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 入账卡校验
 */
public final class SettlementCardCheck implements Check {
    private final FragmentActivity activity;

    public SettlementCardCheck(FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    @Override
    public boolean isPassed() {
        // Passes exactly when isBindBankCard is true, with no inversion; BankCardCheck, by
        // contrast, negates its flag.
        return User.INSTANCE.isBindBankCard();
    }

    @Override
    public void perform() {
        DialogHelper.show(new Function1<CallDialog, Unit>() {
            @Override
            public Unit invoke(final CallDialog dialog) {
                Intrinsics.checkParameterIsNotNull(dialog, "$receiver");
                dialog.setActivity(activity);
                dialog.setContent("请先绑定入账卡");
                dialog.setPositiveText("去绑定");
                dialog.setNegativeText("取消");
                // Outside touches do not dismiss the dialog. setCancelable is not called here, so
                // any other dismissal is left to the dialog's own default.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnConfirm(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        FragmentActivity dialogActivity = dialog.getActivity();
                        if (dialogActivity != null) {
                            // Opens ReceiveCardActivity with no extras, unlike BankCardCheck,
                            // which opens ReceiveCardAddActivity with openType.
                            AnkoInternals.internalStartActivity((Context)dialogActivity, ReceiveCardActivity.class, new Pair[0]);
                        }

                        // Clearing here means a later run starts from scratch and reads
                        // isBindBankCard again when this check is added.
                        ChainExecutor.Companion.getInstance().clear();
                        return Unit.INSTANCE;
                    }
                });
                dialog.setOnCancel(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Cancel clears as well, so the pending action is dropped.
                        ChainExecutor.Companion.getInstance().clear();
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }
}
