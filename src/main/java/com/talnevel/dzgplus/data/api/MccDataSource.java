/*
 * Supplies category levels to the multi-level picker: each loadMccs call turns the parent item
 * into request params and runs getMccDetail, with an MccCallback relaying the mapped list to the
 * picker's callback. The MccApi is built on the first load, not in the constructor.
 */
package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.dzgplus.net.retrofit.ParamManager;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerCallback;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerDataSource;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerItem;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Function:经营类目选择器的数据提供
 */

public final class MccDataSource implements PickerDataSource<PickerItem> {

    private final Lazy merchantModel$delegate;

    public MccDataSource(LifecycleProvider<?> lifecycle) {
        this.merchantModel$delegate = LazyKt.lazy(new MerchantModelFactory(lifecycle));
    }

    private final MccApi getMerchantModel() {
        Lazy delegate = this.merchantModel$delegate;
        return (MccApi) delegate.getValue();
    }

    @Override
    public void loadMccs(int parentLevel, PickerItem parentItem, PickerCallback<PickerItem> callback) {
        // A null parentItem, as for the top level, sends a null parent id.
        String pId = parentItem != null ? parentItem.getId() : null;
        String params = ParamManager.INSTANCE.getINSTANCE().getShopReportMcc(pId);
        this.getMerchantModel().getMccDetail(params, new MccCallback(callback));
    }
}
