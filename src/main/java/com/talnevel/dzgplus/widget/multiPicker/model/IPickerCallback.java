/*
 * Result of an item load: either the loaded list or the failure.
 */
package com.talnevel.dzgplus.widget.multiPicker.model;

import java.util.List;

public interface IPickerCallback<T extends BaseItem> {

    void onAddressResp(List<T> addressResp);

    void onError(final  Exception ex);
}
