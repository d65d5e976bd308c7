/*
 * Holds string fields describing an application entry, with each name or tag paired with a
 * separate length string. The fields are public and also wrapped by plain getters and setters, so
 * direct access and the accessors read and write the same state. Every field is null until it is
 * set.
 */
package com.draromex.protol.android.pboc.data;

public class ADFData {
    public String ADFName;
    public String ADFNameLen;
    public String AppPriorityName;
    public String AppPriorityNamelen;
    public String AppTag;
    public String AppTaglen;
    public String ICParaIndex;
    public String PrioritySym;

    /**
     * Declared explicitly but does nothing beyond default construction.
     */
    public ADFData() {
    }

    public String getADFName() {
        return ADFName;
    }

    public String getADFNameLen() {
        return ADFNameLen;
    }

    public String getAppPriorityName() {
        return AppPriorityName;
    }

    public String getAppPriorityNamelen() {
        return AppPriorityNamelen;
    }

    public String getAppTag() {
        return AppTag;
    }

    public String getAppTaglen() {
        return AppTaglen;
    }

    public String getICParaIndex() {
        return ICParaIndex;
    }

    public String getPrioritySym() {
        return PrioritySym;
    }

    /**
     * Setting a value does not touch its paired length field, so callers must update both to keep
     * them consistent.
     */
    public void setADFName(String ADFName) {
        this.ADFName = ADFName;
    }

    public void setADFNameLen(String ADFNameLen) {
        this.ADFNameLen = ADFNameLen;
    }

    public void setAppPriorityName(String AppPriorityName) {
        this.AppPriorityName = AppPriorityName;
    }

    public void setAppPriorityNamelen(String AppPriorityNamelen) {
        this.AppPriorityNamelen = AppPriorityNamelen;
    }

    public void setAppTag(String AppTag) {
        this.AppTag = AppTag;
    }

    public void setAppTaglen(String AppTaglen) {
        this.AppTaglen = AppTaglen;
    }

    public void setICParaIndex(String ICParaIndex) {
        this.ICParaIndex = ICParaIndex;
    }

    public void setPrioritySym(String PrioritySym) {
        this.PrioritySym = PrioritySym;
    }
}
