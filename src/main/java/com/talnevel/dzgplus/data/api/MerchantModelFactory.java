package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Initializer for the lazy model in ChannelMccLoader. Each invoke builds a new instance; the lazy
 * ensures it runs once.
 * Arity 0 matches Function0; the lazy in MccDataSource calls invoke when the model is first read.
 */
final class MerchantModelFactory extends Lambda implements Function0 {
    final LifecycleProvider lifecycleProvider;

    @Override
    public Object invoke() {
        return this.createModel();
    }

    /**
     * Each call makes a new model, so caching depends on the lazy that owns this factory.
     */
    public final MerchantInfoApi createModel(){
        return new MerchantInfoApi(this.lifecycleProvider);
    }

    MerchantModelFactory(LifecycleProvider lifecycleProvider){
        // Arity 0 matches Function0.
        super(0);
        this.lifecycleProvider = lifecycleProvider;
    }
}
