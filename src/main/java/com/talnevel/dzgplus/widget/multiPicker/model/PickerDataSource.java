/*
 * MultiPicker calls loadMccs once per level, counting from 0; the answer may come later.
 */
package com.talnevel.dzgplus.widget.multiPicker.model;

/**
 * 多级选择的数据来源：按上一级所选（第一级为 null）加载下一级
 */
public interface PickerDataSource<T extends BaseItem> {
    void loadMccs(int level, T parent, PickerCallback<T> callback);
}
