/*
 * Converts an MccResponse into PickerItem objects and passes them to a picker callback. A failed
 * request and a response with a null or empty list both give an empty list, so the picker gets a
 * list in every case unless no callback was given.
 */
package com.talnevel.dzgplus.data.api;

import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BusinessInformationResponse;
import com.talnevel.dzgplus.data.response.MccResponse;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerCallback;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.reactivex.disposables.Disposable;

public final class MccCallback implements ResponseCallback<MccResponse> {
    /**
     * May be null; each delivery checks it first and silently drops the result when it is missing.
     */
    private final PickerCallback<PickerItem> callback;

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(MccResponse response) {
            deliverList(response);
    }

    /**
     * Needs t to be non-null. Copies id, name, lvl, parentId and code from each entry in list
     * order, so three entries give three PickerItems in the same order.
     */
    public void deliverList(MccResponse t) {
        List<BusinessInformationResponse> responseList = t.getList();
        List list = responseList;
        if (list != null && !list.isEmpty()) {
            List<PickerItem>  itemList =  new ArrayList<>();
            Iterator iterator = ((Iterable)list).iterator();

            while(iterator.hasNext()) {
                BusinessInformationResponse element =(BusinessInformationResponse) iterator.next();
                itemList.add(new PickerItem(element.getId(),
                        element.getName(),
                        element.getLvl(),
                        element.getParentId(),
                        element.getCode()));
            }

            if(callback!=null) callback.onResult((List<PickerItem>)itemList);
        } else {
            if(callback!=null) callback.onResult(new ArrayList());
        }

    }

    /**
     * The ApiException is not passed on, so the picker cannot tell a failure from an empty
     * category level.
     */
    @Override
    public void onError(ApiException throwable) {
        if(callback!=null) callback.onResult(new ArrayList());
    }

    MccCallback(PickerCallback callback) {
        this.callback = (PickerCallback<PickerItem>)callback;
    }
}
