/*
 * Zero-argument Kotlin function that builds a ShopServiceImpl for the given activity, serving as
 * the Lazy initializer for the presenter's ShopModel.
 */
package com.talnevel.dzgplus.ui.business_filling;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class ShopModelFactory extends Lambda implements Function0 {
    final BusinessFillingActivity activity;

    public final ShopServiceImpl createShopModel() {
        return new ShopServiceImpl((LifecycleProvider) activity);
    }

    @Override
    public Object invoke() {
        return createShopModel();
    }

    ShopModelFactory(BusinessFillingActivity activity) {
        // Arity 0 matches Function0.invoke taking no arguments.
        super(0);
        this.activity = activity;
    }
}
