/*
 * Supplies MCC picker tiers for one channel type by querying the server on every call, with no
 * caching. loadMccs derives the level from the parent item and builds the query from the channel
 * type and parent id. It passes the query to a lazily created model with a ChannelMccCallback,
 * which converts the reply for the picker.
 */
package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerCallback;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerDataSource;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerItem;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class ChannelMccLoader implements PickerDataSource<PickerItem> {
    private final String channelType;
    /**
     * The model is built on the first getMerchantModel call and reused afterwards.
     */
    private final Lazy merchantModel$delegate;
    // 延迟初始化属性 merchantModel 的属性引用
    static final KProperty[] delegates = {(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChannelMccLoader.class), "merchantModel", "getMerchantModel()Lcom/talnevel/dzgplus/data/model/IBusinessInformationModel;"))};

    @Override
    public void loadMccs(int curLvl, PickerItem mcc, PickerCallback<PickerItem> callback) {
        // Level 1 is the top tier when there is no parent; otherwise the parent's level plus one,
        // e.g. parent level "2" requests "3". A non-numeric level makes parseInt throw
        // NumberFormatException before any request is sent.
        int lvl = 1;
        if (mcc != null){
            lvl = Integer.parseInt(mcc.getLvl()) + 1;
        }
        String channelParam = channelType;
        String countryCode = "";
        String reqString = ParamServiceProvider
                .Companion
                .getParamService()
                .queryChannelMcc(channelParam, String.valueOf(lvl), mcc != null ? ((PickerItem) mcc).getId() : null, countryCode);

        getMerchantModel().getMccList(reqString, new ChannelMccCallback(callback));
    }

    private final MccApi getMerchantModel() {
        Lazy lazy = this.merchantModel$delegate;
        KProperty property = delegates[0];
        // The first read runs MerchantModelFactory.invoke, and the result is cast to MccApi.
        return (MccApi)lazy.getValue();
    }

    public ChannelMccLoader(LifecycleProvider<?> lifecycleProvider, String channelType) {
        super();
        this.channelType = channelType;
        this.merchantModel$delegate = LazyKt.lazy((Function0)(new MerchantModelFactory(lifecycleProvider)));
    }

}
