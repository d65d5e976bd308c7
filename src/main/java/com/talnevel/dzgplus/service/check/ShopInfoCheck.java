package com.talnevel.dzgplus.service.check;

import android.support.v4.app.FragmentActivity;

import com.talnevel.dzgplus.service.chain.Check;

import kotlin.jvm.internal.Intrinsics;

/**
 * 商户信息校验. Nothing in the app records a shop-info state for it to test, so it passes and
 * the chain goes on to the next check.
 */
public final class ShopInfoCheck implements Check {
    private final FragmentActivity activity;

    public ShopInfoCheck(FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    @Override
    public boolean isPassed() {
        return true;
    }

    @Override
    public void perform() {
    }
}
