/*
 * Immutable region with a code and a name, Serializable so it can be stored in a Bundle; toString
 * returns the name, and ArrayAdapter shows that as the row text.
 */
package com.talnevel.utilslib.widget.selAddress.model;

import java.io.Serializable;

/**
 * 地区（省、市、区县、乡镇）：编码与名称
 */
public class AreaItem implements Serializable {
    private String code;
    private String name;

    public AreaItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
