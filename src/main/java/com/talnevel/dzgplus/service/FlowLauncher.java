/*
 * Builds pre-transaction check chains on the shared ChainExecutor and runs them, so a caller's
 * action runs only when no queued check is left to fail. Each method resets the executor through
 * withAction, adds its checks in a fixed order and then calls execute, which shows the prompt of
 * the first check that was queued. A check that already passes when it is added is never queued.
 * The methods differ only in which checks they add: seven, a basic three, or the seven without
 * RealNameInfoCheck or without TerminalBindCheck. The executor is one shared instance, so starting
 * any of these runs discards a run that is still pending.
 */
package com.talnevel.dzgplus.service;

import android.support.v4.app.FragmentActivity;

import com.talnevel.dzgplus.service.chain.Action;
import com.talnevel.dzgplus.service.chain.ChainExecutor;
import com.talnevel.dzgplus.service.check.AuthCheck;
import com.talnevel.dzgplus.service.check.BankCardCheck;
import com.talnevel.dzgplus.service.check.MerchantProfileCheck;
import com.talnevel.dzgplus.service.check.RealNameInfoCheck;
import com.talnevel.dzgplus.service.check.SettlementCardCheck;
import com.talnevel.dzgplus.service.check.ShopInfoCheck;
import com.talnevel.dzgplus.service.check.TerminalBindCheck;

import kotlin.jvm.internal.Intrinsics;

/**
 * 交易前流程检测启动器
 */
public final class FlowLauncher {
    /**
     * The only instance; the private constructor keeps callers from creating others, and the class
     * holds no state of its own.
     */
    public static final FlowLauncher INSTANCE = new FlowLauncher();

    private FlowLauncher() {
    }

    /**
     * 进行交易前置检测，并在检测通过后执行Action
     */
    public final void runAllChecks(Action action, FragmentActivity activity) {
        // Both arguments are checked for null before the shared executor is touched, so a null
        // argument throws without clearing a pending run.
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Order decides which prompt the user sees. AuthCheck is added first, so an account that
        // fails both it and BankCardCheck sees only the authentication dialog. If all seven pass,
        // the queue stays empty and execute calls the action at once.
        ChainExecutor.Companion.getInstance()
                .withAction(action)
                .addCheck(new AuthCheck(activity))
                .addCheck(new ShopInfoCheck(activity))
                .addCheck(new TerminalBindCheck(activity))
                .addCheck(new SettlementCardCheck(activity))
                .addCheck(new RealNameInfoCheck(activity))
                .addCheck(new MerchantProfileCheck(activity))
                .addCheck(new BankCardCheck(activity))
                .execute();
    }

    /**
     * Adds the same seven checks in the same order as runAllChecks, so it behaves the same way.
     */
    public final void runAllChecksB(Action action, FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        ChainExecutor.Companion.getInstance()
                .withAction(action)
                .addCheck(new AuthCheck(activity))
                .addCheck(new ShopInfoCheck(activity))
                .addCheck(new TerminalBindCheck(activity))
                .addCheck(new SettlementCardCheck(activity))
                .addCheck(new RealNameInfoCheck(activity))
                .addCheck(new MerchantProfileCheck(activity))
                .addCheck(new BankCardCheck(activity))
                .execute();
    }

    /**
     * 进行交易前置检测，并在检测通过后执行Action
     */
    public final void runAllChecksC(Action action, FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        ChainExecutor.Companion.getInstance()
                .withAction(action)
                .addCheck(new AuthCheck(activity))
                .addCheck(new ShopInfoCheck(activity))
                .addCheck(new TerminalBindCheck(activity))
                .addCheck(new SettlementCardCheck(activity))
                .addCheck(new RealNameInfoCheck(activity))
                .addCheck(new MerchantProfileCheck(activity))
                .addCheck(new BankCardCheck(activity))
                .execute();
    }

    /**
     * 进行基本的检测，并在检测通过后执行Action
     */
    public final void runBasicChecks(Action action, FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Only AuthCheck, ShopInfoCheck and TerminalBindCheck are added; the other four checks of
        // the full list are not consulted.
        ChainExecutor.Companion.getInstance()
                .withAction(action)
                .addCheck(new AuthCheck(activity))
                .addCheck(new ShopInfoCheck(activity))
                .addCheck(new TerminalBindCheck(activity))
                .execute();
    }

    /**
     * 进行交易前置检测，并在检测通过后执行Action，检测列表不包括补充实名信息
     */
    public final void runWithoutRealNameInfoCheck(Action action, FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Same order as the full list with RealNameInfoCheck left out, so a real-name status of
        // "1" or "2" does not stop the action.
        ChainExecutor.Companion.getInstance()
                .withAction(action)
                .addCheck(new AuthCheck(activity))
                .addCheck(new ShopInfoCheck(activity))
                .addCheck(new TerminalBindCheck(activity))
                .addCheck(new SettlementCardCheck(activity))
                .addCheck(new MerchantProfileCheck(activity))
                .addCheck(new BankCardCheck(activity))
                .execute();
    }

    /**
     * 进行交易前置检测，并在检测通过后执行Action，检测列表不包括绑终端
     */
    public final void runWithoutTerminalCheck(Action action, FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // TerminalBindCheck is left out, so the action can run while Terminal reports no binding,
        // as long as the six other checks pass.
        ChainExecutor.Companion.getInstance()
                .withAction(action)
                .addCheck(new AuthCheck(activity))
                .addCheck(new ShopInfoCheck(activity))
                .addCheck(new SettlementCardCheck(activity))
                .addCheck(new RealNameInfoCheck(activity))
                .addCheck(new MerchantProfileCheck(activity))
                .addCheck(new BankCardCheck(activity))
                .execute();
    }
}
