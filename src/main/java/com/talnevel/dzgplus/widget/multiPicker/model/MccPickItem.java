/*
 * Picker item for one entry of a tree of mcc codes. It adds a level, a parent id and an mcc code
 * to the id and name that BaseItem holds.
 */
package com.talnevel.dzgplus.widget.multiPicker.model;

public class MccPickItem extends BaseItem {

    /**
     * 级别
     */
    private String lvl;
    /**
     * 上级编码
     */
    private String parentId;
    /**
     * mcc编号
     */
    private String mcc;

    /**
     * The three extra values are stored as given, with no checks; id and name are handed to the
     * base class.
     */
    public MccPickItem(String id, String name, String lvl, String parentId, String mcc) {
        super(id, name);
        this.lvl = lvl;
        this.parentId = parentId;
        this.mcc = mcc;
    }

    public String getLvl() {
        return lvl;
    }

    public void setLvl(String lvl) {
        this.lvl = lvl;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }
}
