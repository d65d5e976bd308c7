/*
 * Blocks a run when the stored user is flagged by isAdditionalBankCard, using a one-button dialog
 * that opens ReceiveCardAddActivity and then clears the shared executor.
 */
package com.talnevel.dzgplus.service.check;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.ui.account.card.ReceiveCardAddActivity;
import com.talnevel.dzgplus.service.chain.ChainExecutor;
import com.talnevel.dzgplus.service.chain.Check;
import com.talnevel.dzgplus.widget.dialog.CallDialog;
import com.talnevel.dzgplus.widget.dialog.DialogHelper;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 入账卡信息校验
 */
public final class BankCardCheck implements Check {
    private final FragmentActivity activity;

    public BankCardCheck(FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    @Override
    public boolean isPassed() {
        // Inverted flag: isAdditionalBankCard returning true makes this check fail.
        return !User.INSTANCE.isAdditionalBankCard();
    }

    @Override
    public void perform() {
        DialogHelper.show(new Function1<CallDialog, Unit>() {
            @Override
            public Unit invoke(final CallDialog dialog) {
                Intrinsics.checkParameterIsNotNull(dialog, "$receiver");
                dialog.setActivity(activity);
                dialog.setContent("为响应监管要求，请补充银行卡信息，可开启继续交易");
                dialog.setPositiveText("前往补充");
                // No negative text or cancel callback is set, and both cancel flags are off, so
                // confirm is the only button this code defines.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnConfirm(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        FragmentActivity dialogActivity = dialog.getActivity();
                        if (dialogActivity != null) {
                            // Passes openType = 1 to the card screen. The chain is cleared after
                            // the start attempt, so this run never calls its action, even when no
                            // activity was found.
                            AnkoInternals.internalStartActivity((Context)dialogActivity, ReceiveCardAddActivity.class, new Pair[]{TuplesKt.to("openType", 1)});
                        }

                        ChainExecutor.Companion.getInstance().clear();
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }

        });
    }
}
