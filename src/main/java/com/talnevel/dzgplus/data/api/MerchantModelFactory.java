package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Initializer for the lazy model in ChannelMccLoader. Each invoke builds a new instance; the lazy
 * ensures it runs once.
 */
final class MerchantModelFactory extends Lambda implements Function0 {
    final LifecycleProvider lifecycleProvider;

    @Override
    public Object invoke() {
        return this.createModel();
    }

    public final MerchantInfoApi createModel(){
        return new MerchantInfoApi(this.lifecycleProvider);
    }

    MerchantModelFactory(LifecycleProvider lifecycleProvider){
        // Arity 0 matches Function0.
        super(0);
        this.lifecycleProvider = lifecycleProvider;
    }
}
