/*
 * Receives the items of one level once that level has loaded.
 */
package com.talnevel.dzgplus.widget.multiPicker.model;

import java.util.List;

/**
 * 一级选项的加载结果
 */
public interface PickerCallback<T extends BaseItem> {
    void onResult(List<T> list);
}
