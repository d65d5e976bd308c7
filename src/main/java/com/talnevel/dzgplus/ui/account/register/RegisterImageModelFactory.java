/*
 * Wraps construction of a ShopImageService for the given activity as a Kotlin no-argument
 * function, so a presenter can pass it to LazyKt.lazy and put off creation.
 */
package com.talnevel.dzgplus.ui.account.register;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.dzgplus.data.api.ShopImageService;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RegisterImageModelFactory extends Lambda implements Function0 {
    final UenBaseActivity activity;

    public final ShopImageService createRegisterImageModel() {
        // Builds a new service on every invoke; the enclosing Lazy keeps only the first.
        return new ShopImageService((LifecycleProvider)this.activity);
    }


    @Override
    public Object invoke() {
        return this.createRegisterImageModel();
    }

    RegisterImageModelFactory(UenBaseActivity activity) {
        super(0);
        this.activity = activity;
    }

}
