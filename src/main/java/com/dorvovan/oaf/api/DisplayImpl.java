/*
 * Encodes a set of lines for the reader's screen into one byte payload and posts it on EventBus as
 * a request. No answer is awaited or handled here.
 */
package com.dorvovan.oaf.api;

import com.dorvovan.oaf.api.display.DisPlayContentList;
import com.dorvovan.oaf.api.display.DisplayContentEntity;
import com.dorvovan.oaf.api.display.Display;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class DisplayImpl implements Display {

    /**
     * Sent as: timeout, line count, then for each line its number, mode, alignment, text length and text (GBK).
     */
    @Override
    public void displayOnMultiLine(DisPlayContentList contentList) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits, so the timeout and the line count each fit in one
        // byte. A timeout of 300, for example, is sent as 44.
        data.write(contentList.getTimeOut());
        data.write(contentList.getContents().size());
        for (DisplayContentEntity line : contentList.getContents()) {
            // The length is counted in GBK bytes, not characters, so each Chinese character adds
            // two. That length also goes into a single byte.
            byte[] text = line.getContent().getBytes(Charset.forName("GBK"));
            data.write(line.getLine());
            data.write(line.getDisplayMode().ordinal());
            data.write(line.getDisplayDirect().ordinal());
            data.write(text.length);
            data.write(text, 0, text.length);
        }
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_SHOW_MULTI_LINE, data.toByteArray()));
    }
}
