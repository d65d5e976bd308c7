package com.talnevel.dzgplus.ui.main.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The show block of the xinshan function check: the tile stays as it is.
 */
final class ShopNoticeCallback extends Lambda implements Function0 {
    static final ShopNoticeCallback INSTANCE = new ShopNoticeCallback();

    ShopNoticeCallback() {
        super(0);
    }

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
