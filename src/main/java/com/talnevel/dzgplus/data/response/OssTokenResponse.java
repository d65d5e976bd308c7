/*
 * Holds the storage credentials from an EPOSPROTOCOL reply: an access key id, key secret, security
 * token, bucket and endpoint. Each is read from its own tag as a String. Unmapped tags are
 * ignored, and any missing tag leaves its field null.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class OssTokenResponse extends ApiResult {


    /**
     * The id, secret and token come back as separate optional tags, so a reply can carry some
     * without the others. A consumer that needs all three has to check each one for null.
     */
    @Element(name = "ACCESSKEYID", required = false)
    private String accessKeyId;
    @Element(name = "ACCESSKEYSECRET", required = false)
    private String accessKeySecret;
    @Element(name = "SECURITYTOKEN", required = false)
    private String securityToken;
    @Element(name = "BUCKET", required = false)
    private String bucket;
    @Element(name = "ENDPOINT", required = false)
    private String endpoint;

    public final String getAccessKeyId() {
        return accessKeyId;
    }

    public final void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public final String getAccessKeySecret() {
        return accessKeySecret;
    }

    public final void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public final String getSecurityToken() {
        return securityToken;
    }

    public final void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public final String getBucket() {
        return bucket;
    }

    public final void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public final String getEndpoint() {
        return endpoint;
    }

    public final void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }


}
