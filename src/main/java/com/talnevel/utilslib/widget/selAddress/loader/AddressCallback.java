/*
 * Asynchronous result of loading child regions: the list on success, or the exception on failure.
 */
package com.talnevel.utilslib.widget.selAddress.loader;

import com.talnevel.utilslib.widget.selAddress.model.AreaItem;

import java.util.List;

/**
 * 下级地区的加载结果
 */
public interface AddressCallback {
    void onLoaded(List<AreaItem> list);

    void onError(Exception e);
}
