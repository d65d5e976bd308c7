/*
 * Loads the items of one picker page under a parent item and delivers them through the callback.
 */
package com.talnevel.dzgplus.widget.multiPicker.model;

public interface IMultiPickModel<T extends BaseItem>{
    void getItemList(int type, T parentCode, IPickerCallback<T> callback);
}
