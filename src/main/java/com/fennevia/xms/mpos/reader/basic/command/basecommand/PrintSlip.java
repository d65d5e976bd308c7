/*
 * Sends a print job. toBytes joins every line's frame from printData and stores the result as hex
 * under FF12. It stores pageCount as two hex digits under FF11 and then lets BaseCommandCell build
 * the command.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PrintSlip extends BaseCommandCell {
    public ArrayList<MPosPrintLine> printData;
    public int pageCount;
    public BasicReaderListeners.PrintListener printListener;


    public PrintSlip() {
        super("FF0B");
        ucP1 = 0x03;
        ucP2 = 0x00;
    }


    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream inteStream = new ByteArrayOutputStream();

        // printData must be set before toBytes is called, and lines are sent in list order.
        for(MPosPrintLine line : printData) {
            try {
                inteStream.write(line.toByteArray());
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        map.put("FF12", StringUtil.byte2HexStr(inteStream.toByteArray()));
        map.put("FF11", String.format("%02X", pageCount));
        return super.toBytes();
    }


    @Override
    protected void processResponseData() {
        // Reports success for any response handled here, without reading the response body.
        if (null != printListener) {
            printListener.onPrintSucc();
        }
    }


}
