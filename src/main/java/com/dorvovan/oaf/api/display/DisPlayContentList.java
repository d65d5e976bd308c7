/*
 * The lines to show on the reader's screen, with the time they stay up.
 */
package com.dorvovan.oaf.api.display;

import java.util.List;

public class DisPlayContentList {

    /** Seconds the lines stay on the screen. */
    private final int timeOut;
    private final List<DisplayContentEntity> contents;

    public DisPlayContentList(int timeOut, List<DisplayContentEntity> contents) {
        this.timeOut = timeOut;
        // The list is kept as given, not copied, so later changes to it show up in what is sent.
        this.contents = contents;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public List<DisplayContentEntity> getContents() {
        return contents;
    }
}
