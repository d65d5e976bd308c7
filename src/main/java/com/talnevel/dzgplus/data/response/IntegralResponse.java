/*
 * Maps a score reply into SCORESTATUS and SCORE, both optional strings.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class IntegralResponse extends ApiResult {

    /**
     * The score stays text; a missing element gives null, not zero.
     */
    @Element(name = "SCORESTATUS", required = false)
    private String scoreStatus;

    @Element(name = "SCORE", required = false)
    private String score;

    public String getScoreStatus() {
        return scoreStatus;
    }

    public String getScore() {
        return score;
    }
}
