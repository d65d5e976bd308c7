/*
 * Callback that receives a picker page type and the item picked there.
 */
package com.talnevel.dzgplus.widget.listener;

import com.talnevel.dzgplus.widget.multiPicker.model.BaseItem;

public  interface InnerPickListener<T extends BaseItem> {
    void pick(int type, T t);
}
