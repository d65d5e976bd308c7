/*
 * Describes one configured terminal: which device it is, how it is shown and named, whether it
 * connects directly and whether it has a module for entering a password. All fields except prefix
 * are final, so only the prefix can change after construction.
 */
package com.talnevel.poslib.data;

public class PosInfo {

    /**
     * pos 的编号
     */
    private final String posNo;

    /**
     * pos 类型
     */
    private final PosType posType;

    /**
     * 该POS 的其它地方显示的名字
     */
    private final String  displayName;


    /**
     * 是否直接连接
     */
    private final boolean isDirectConnect;

    /**
     * 是否有可以录入密码的模块
     */
    private final boolean hasKeyboard;

    /**
     * pos 名称前缀
     */
    private String prefix;

    /**
     * Argument order differs from field order: prefix comes fourth, before isDirectConnect and
     * hasKeyboard. Swapping the two boolean arguments still compiles.
     */
    public PosInfo(String posNo, PosType posType, String displayName, String prefix,
                   boolean isDirectConnect, boolean hasKeyboard) {
        this.posNo = posNo;
        this.posType = posType;
        this.displayName = displayName;
        this.prefix = prefix;
        this.isDirectConnect = isDirectConnect;
        this.hasKeyboard = hasKeyboard;
    }

    public String getPosNo() {
        return posNo;
    }

    public PosType getPosType() {
        return posType;
    }

    public boolean isDirectConnect() {
        return isDirectConnect;
    }

    public boolean isHasKeyboard() {
        return hasKeyboard;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
