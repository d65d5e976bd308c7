/*
 * Turns an MCC response into the picker's item list. onSuccess maps each
 * BusinessInformationResponse to a PickerItem, keeping server order. A null or empty list and any
 * ApiException instead produce an empty list. So a non-null PickerCallback receives exactly one
 * non-null list per response.
 */
package com.talnevel.dzgplus.data.api;

import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BusinessInformationResponse;
import com.talnevel.dzgplus.data.response.MccResponse;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerCallback;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerItem;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public final class ChannelMccCallback implements ResponseCallback<MccResponse> {
    /**
     * May be null; every delivery path checks it first, so a null callback silently drops the
     * result.
     */
    final PickerCallback callback;

    @Override
    public void onSuccess(MccResponse t) {
        List<BusinessInformationResponse> list = t.getList();
        if (list != null && !list.isEmpty()){
            ArrayList<PickerItem> reqPickerItems = new ArrayList<>();

            for (BusinessInformationResponse mcc : list){
                // The PickerItem constructor takes id, name, level, parent id, then mcc code;
                // ChannelMccLoader.loadMccs reads getLvl and getId from a parent item to build its
                // next request.
                PickerItem pickerItem = new PickerItem(mcc.getId(), mcc.getName(), mcc.getLvl(), mcc.getParentId(), mcc.getMcc());
                reqPickerItems.add(pickerItem);
            }
            if (callback != null){
                callback.onResult((List<PickerItem>)reqPickerItems);
            }
        }else {
            if (callback != null){
                callback.onResult((List<PickerItem>)(new ArrayList<PickerItem>()));
            }
        }
    }

    @Override
    public void onError(ApiException throwable) {
        if (callback != null){
            callback.onResult((List<PickerItem>)(new ArrayList<PickerItem>()));
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    ChannelMccCallback(PickerCallback callback){
        super();
        this.callback = callback;
    }
}
