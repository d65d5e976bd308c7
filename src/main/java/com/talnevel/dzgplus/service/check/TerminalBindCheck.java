/*
 * Blocks a run until Terminal reports a bound terminal, using a confirm-or-cancel dialog.
 * Confirming opens ChooseBindTypeActivity, and either choice clears the shared executor, so the
 * pending action is not called.
 */
package com.talnevel.dzgplus.service.check;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.talnevel.dzgplus.data.account.Terminal;
import com.talnevel.dzgplus.service.chain.ChainExecutor;
import com.talnevel.dzgplus.service.chain.Check;
import com.talnevel.dzgplus.ui.terminal.ChooseBindTypeActivity;
import com.talnevel.dzgplus.widget.dialog.CallDialog;
import com.talnevel.dzgplus.widget.dialog.DialogHelper;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 终端绑定校验
 */
public final class TerminalBindCheck implements Check {
    private final FragmentActivity activity;

    public TerminalBindCheck(FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    /**
     * The result depends only on Terminal.INSTANCE. ChainExecutor reads it when the check is
     * added, and execute reads it again while this check is current.
     */
    @Override
    public boolean isPassed() {
        // Reads the terminal the login stored.
        return Terminal.INSTANCE.isBind();
    }

    @Override
    public void perform() {
        // Same dialog layout as SettlementCardCheck with a different message and target screen;
        // outside touches are disabled.
        DialogHelper.show(new Function1<CallDialog, Unit>() {
            @Override
            public Unit invoke(final CallDialog dialog) {
                Intrinsics.checkParameterIsNotNull(dialog, "$receiver");
                dialog.setActivity(activity);
                dialog.setContent("请先绑定终端");
                dialog.setPositiveText("去绑定");
                dialog.setNegativeText("取消");
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnConfirm(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        FragmentActivity dialogActivity = dialog.getActivity();
                        if (dialogActivity != null) {
                            // ChooseBindTypeActivity is started with no extras, and only if the
                            // dialog still holds an activity.
                            AnkoInternals.internalStartActivity((Context)dialogActivity, ChooseBindTypeActivity.class, new Pair[0]);
                        }

                        // Nothing in this callback resumes the chain; it is cleared as soon as the
                        // screen has been requested.
                        ChainExecutor.Companion.getInstance().clear();
                        return Unit.INSTANCE;
                    }
                });
                dialog.setOnCancel(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Cancelling clears the chain too, which drops the pending action.
                        ChainExecutor.Companion.getInstance().clear();
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }
}
