package com.talnevel.dzgplus.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * faceDetectAuth/selectAuthInfo: the liveness channel (as AuthFaceLiveChannelResponse, the type
 * FaceAuthRequests hands it on as) and the token of the check to start.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class AuthFaceResponse extends AuthFaceLiveChannelResponse {

    @Element(name = "BIZTOKEN", required = false)
    private String bizToken;

    public String getBizToken() {
        return bizToken;
    }
}
