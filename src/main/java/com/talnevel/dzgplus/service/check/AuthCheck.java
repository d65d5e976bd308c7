/*
 * Blocks a run while the stored account is frozen or unfreezing, or is not authenticated, failed
 * or under review, by showing a two-button dialog. Confirming opens UploadShopInfoActivity. Either
 * button then clears the shared executor, so the pending action is dropped and the user must start
 * the run again.
 */
package com.talnevel.dzgplus.service.check;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.talnevel.dzgplus.data.cache.AppConfigStore;
import com.talnevel.dzgplus.data.account.AuthStatus;
import com.talnevel.dzgplus.data.account.AuthFreezeStatus;
import com.talnevel.dzgplus.service.chain.ChainExecutor;
import com.talnevel.dzgplus.service.chain.Check;
import com.talnevel.dzgplus.ui.account.register.UploadShopInfoActivity;
import com.talnevel.dzgplus.widget.dialog.CallDialog;
import com.talnevel.dzgplus.widget.dialog.DialogHelper;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 实名认证校验
 */
public final class AuthCheck implements Check {
    public static final Companion Companion = new Companion(null);
    private final FragmentActivity activity;


    public AuthCheck(FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    @Override
    public boolean isPassed() {
        // Fails if the freeze status is FREEZE or UNFREEZING, or if the auth status is NO_AUTH,
        // AUTH_FAIL or AUTH_REVIEW; any other combination passes. Example: a freeze status other
        // than those two, combined with AUTH_REVIEW, still fails.
        return !(AppConfigStore.INSTANCE.getFreezeStatus() == AuthFreezeStatus.FREEZE ||
                AppConfigStore.INSTANCE.getFreezeStatus() == AuthFreezeStatus.UNFREEZING   ||
                AppConfigStore.INSTANCE.getAuthStatus() == AuthStatus.NO_AUTH ||
                AppConfigStore.INSTANCE.getAuthStatus() == AuthStatus.AUTH_FAIL ||
                AppConfigStore.INSTANCE.getAuthStatus() == AuthStatus.AUTH_REVIEW);
    }


    @Override
    public void perform() {
        // Sets up the CallDialog that DialogHelper.show passes to this callback. Only
        // touch-outside dismissal is turned off here, while BankCardCheck and RealNameInfoCheck
        // also call setCancelable(false).
        DialogHelper.show(new Function1<CallDialog, Unit>() {
            @Override
            public Unit invoke(final CallDialog dialog) {
                Intrinsics.checkParameterIsNotNull(dialog, "$receiver");
                dialog.setActivity(activity);
                dialog.setContent("您尚未完成实名认证，无法进行交易是否前往认证");
                dialog.setPositiveText("前往认证");
                dialog.setNegativeText("暂不认证");
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnConfirm(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // The activity is read back from the dialog, and navigation is skipped if
                        // it is null, but the chain is cleared either way.
                        FragmentActivity dialogActivity = dialog.getActivity();
                        if (dialogActivity != null) {
                            AnkoInternals.internalStartActivity((Context)dialogActivity, UploadShopInfoActivity.class, new Pair[0]);
                        }

                        ChainExecutor.Companion.getInstance().clear();
                        return Unit.INSTANCE;
                    }
                });
                dialog.setOnCancel(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Declining also clears the chain, so neither button leads on to later
                        // checks or to the action.
                        ChainExecutor.Companion.getInstance().clear();
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
