/*
 * Receives a page type and its picked item, which may be null.
 */
package com.talnevel.dzgplus.widget.multiPicker.listener;

import com.talnevel.dzgplus.widget.multiPicker.model.BaseItem;

public  interface InnerPickListener<T extends BaseItem> {
    void pick(int type, T t);
}
