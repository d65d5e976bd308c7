/*
 * Blocks a run while the stored real-name status asks for more information, using a one-button
 * dialog that sends the user to UploadShopInfoActivity and then clears the shared executor.
 */
package com.talnevel.dzgplus.service.check;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.talnevel.dzgplus.data.cache.AppConfigStore;
import com.talnevel.dzgplus.service.chain.ChainExecutor;
import com.talnevel.dzgplus.service.chain.Check;
import com.talnevel.dzgplus.ui.account.register.UploadShopInfoActivity;
import com.talnevel.dzgplus.widget.dialog.CallDialog;
import com.talnevel.dzgplus.widget.dialog.DialogHelper;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 实名信息校验
 */
public final class RealNameInfoCheck implements Check {
    public static final Companion Companion = new Companion(null);
    private final FragmentActivity activity;

    public RealNameInfoCheck(FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    /**
     * Intrinsics.areEqual is null-safe, so a null status passes. Only the exact strings "1" and
     * "2" fail; for example "0", "3" or " 1" pass.
     */
    @Override
    public boolean isPassed() {
        // 实名信息状态为"1"或"2"时需要补充
        return !(Intrinsics.areEqual(AppConfigStore.INSTANCE.getRealNameStatus(), "1") ||
                Intrinsics.areEqual(AppConfigStore.INSTANCE.getRealNameStatus(), "2"));
    }

    @Override
    public void perform() {
        // Both cancel flags are false and no negative button or cancel callback is given, so
        // confirm is the only action this code defines.
        DialogHelper.show(new Function1<CallDialog, Unit>() {
            @Override
            public Unit invoke(final CallDialog dialog) {
                Intrinsics.checkParameterIsNotNull(dialog, "$receiver");
                dialog.setActivity(activity);
                dialog.setContent("为响应监管要求，请补充完善实名信息，可开启继续交易");
                dialog.setPositiveText("前往补充");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnConfirm(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        FragmentActivity dialogActivity = dialog.getActivity();
                        if (dialogActivity != null) {
                            // Opens the same screen as AuthCheck, here with the extra FROMAUTHVAID
                            // set to "authvaid"; AuthCheck passes no extras.
                            AnkoInternals.internalStartActivity((Context)dialogActivity, UploadShopInfoActivity.class, new Pair[]{TuplesKt.to("FROMAUTHVAID", "authvaid")});
                        }

                        // Cleared after the start attempt whether or not an activity was found,
                        // which ends the run without its action.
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
