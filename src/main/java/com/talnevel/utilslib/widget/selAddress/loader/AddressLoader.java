package com.talnevel.utilslib.widget.selAddress.loader;

import com.talnevel.utilslib.widget.selAddress.model.AreaItem;

/**
 * 加载某一级地区：level 0 省、1 市、2 区县、3 乡镇；parent 为上一级所选（省级时为编码 "0" 的根）
 */
public interface AddressLoader {
    void loadSubRegions(int level, AreaItem parent, AddressCallback callback);
}
