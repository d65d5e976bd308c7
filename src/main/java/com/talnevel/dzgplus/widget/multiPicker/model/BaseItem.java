/*
 * Holds a mutable id and name for one picker item. toString returns the name, which is what
 * MultiPicker's ArrayAdapter shows in each row.
 */
package com.talnevel.dzgplus.widget.multiPicker.model;

/**
 * 多级选择的一项：编号与名称
 */
public class BaseItem {
    private String id;
    private String name;

    public BaseItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
