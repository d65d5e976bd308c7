/*
 * Holds the merchant and terminal parameters as plain fields with no checks or defaults; each one
 * stays null until its setter runs.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

/**
 * Terminal parameters kept by the reader (SetTerminalParam, GetTerminalParam).
 */
public class MPosTerminalInfo {
    /**
     * Formats and lengths of these strings are not checked here; they are stored exactly as given.
     */
    private String merchantNo;
    private String merchantName;
    private String terminalNo;
    private String batchNo;
    private String traceNo;
    private byte[] taximeterData;

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public byte[] getTaximeterData() {
        return taximeterData;
    }

    /**
     * Keeps the caller's array itself rather than a copy, so later writes to that array are seen
     * through getTaximeterData.
     */
    public void setTaximeterData(byte[] taximeterData) {
        this.taximeterData = taximeterData;
    }
}
