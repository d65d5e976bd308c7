/*
 * Adds nothing to MccPickItem: all five constructor arguments pass straight through.
 */
package com.talnevel.dzgplus.widget.multiPicker.model;

/**
 * 行业（mcc）选择的一项，即 MccPickItem，以选择框调用方所用之名
 */
public class PickerItem extends MccPickItem {

    public PickerItem(String id, String name, String lvl, String parentId, String mcc) {
        super(id, name, lvl, parentId, mcc);
    }
}
