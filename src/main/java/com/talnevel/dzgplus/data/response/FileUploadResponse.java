/*
 * Maps the reply to a merchant file upload: FILEURL and SAVEPATH locate the stored file, and for
 * an ID card picture the ID number, name and certificate validity bounds may also be filled.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A merchant file the server kept (and what it read from an ID card picture).
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class FileUploadResponse extends ApiResult {
    /**
     * Each field is optional, so a reply with only the file location leaves the ID fields null.
     */
    @Element(name = "FILEURL", required = false)
    private String fileUrl;
    @Element(name = "SAVEPATH", required = false)
    private String savePath;
    @Element(name = "IDNUMBER", required = false)
    private String idNumber;
    @Element(name = "NAME", required = false)
    private String name;
    /**
     * Start and end of validity stay as raw text; no date parsing happens here.
     */
    @Element(name = "CERTSTARTTIME", required = false)
    private String certStartTime;
    @Element(name = "CERTENDTIME", required = false)
    private String certEndTime;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getName() {
        return name;
    }

    public String getCertStartTime() {
        return certStartTime;
    }

    public String getCertEndTime() {
        return certEndTime;
    }
}
