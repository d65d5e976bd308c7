/*
 * Binds one MCC_DETAIL element that describes a consumption category by id, name, level, parent id
 * and MCC code; any missing element leaves its field null.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 商户报备进件信息查询 返回数据
 */
@Root(name = "MCC_DETAIL", strict = false)
public final class BusinessInformationResponse extends ApiResult {

    @Element(name = "ID" , required = false)
    private String id;  // 序号 id
    @Element(name = "NAME" , required = false)
    private String name;  // 消费类型名称
    /**
     * LVL and PARENTID are kept as strings. This class only stores them and builds no hierarchy
     * from them.
     */
    @Element(name = "LVL" , required = false)
    private String lvl;  // 等级
    @Element(name = "PARENTID" , required = false)
    private String parentId;  // 父类型Id
    /**
     * MCC and the lowercase code element are two separate values, and each is stored as received.
     */
    @Element(name = "MCC" , required = false)
    private String mcc;  // 代码
    /**
     * Unlike the other element names, this one is lowercase. XML names are case-sensitive, so an
     * upper-case CODE element would not fill this field.
     */
    @Element(name = "code" , required = false)
    private String code;  // Q_MMCC代码

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getLvl() {
        return this.lvl;
    }

    public final void setLvl(String lvl) {
        this.lvl = lvl;
    }

    public final String getParentId() {
        return this.parentId;
    }

    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public final String getMcc() {
        return this.mcc;
    }

    public final void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

}
