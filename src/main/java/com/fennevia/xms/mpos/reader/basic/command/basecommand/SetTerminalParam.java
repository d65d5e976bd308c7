/*
 * Writes merchant and terminal settings from an MPosTerminalInfo to the terminal under command
 * FF00 with P1 0x05. SetDataTime uses the same command with other parameters. toBytes adds one tag
 * for each field that is present and non-empty, so absent fields are left out of the request. The
 * listener is told of success once a response is handled.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

import java.io.UnsupportedEncodingException;

public class SetTerminalParam extends BaseCommandCell {
    public BasicReaderListeners.SetTerminalInfoListener setTerminalInfoListener = null;
    public MPosTerminalInfo mPosTerminalInfo = null;

    public SetTerminalParam() {
        super("FF00");

        ucP1 = 0x05;
        ucP2 = 0x00;
    }

    @Override
    public byte[] toBytes() {
        // mPosTerminalInfo must be set before toBytes is called. Text fields other than the
        // merchant name use the platform default charset.
        if (mPosTerminalInfo.getMerchantNo() != null && mPosTerminalInfo.getMerchantNo().length() > 0) {
            map.put("FF51", StringUtil.byte2HexStr(mPosTerminalInfo.getMerchantNo().getBytes()));
        }

        if (mPosTerminalInfo.getMerchantName() != null && mPosTerminalInfo.getMerchantName().length() > 0) {
            try {
                // Only the merchant name is encoded as GBK, which lets it hold Chinese characters.
                map.put("FF52", StringUtil.byte2HexStr(mPosTerminalInfo.getMerchantName().getBytes("gbk")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (mPosTerminalInfo.getTerminalNo() != null && mPosTerminalInfo.getTerminalNo().length() > 0) {
            map.put("FF53", StringUtil.byte2HexStr(mPosTerminalInfo.getTerminalNo().getBytes()));
        }

        if (mPosTerminalInfo.getBatchNo() != null && mPosTerminalInfo.getBatchNo().length() > 0) {
            map.put("FF2D", StringUtil.byte2HexStr(mPosTerminalInfo.getBatchNo().getBytes()));
        }

        if (mPosTerminalInfo.getTraceNo() != null && mPosTerminalInfo.getTraceNo().length() > 0) {
            map.put("FF02", StringUtil.byte2HexStr(mPosTerminalInfo.getTraceNo().getBytes()));
        }

        // The taximeter data is already bytes, so it goes in unchanged as hex.
        if (mPosTerminalInfo.getTaximeterData() != null && mPosTerminalInfo.getTaximeterData().length > 0) {
            map.put("DF01", StringUtil.byte2HexStr(mPosTerminalInfo.getTaximeterData()));
        }

        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if (null != setTerminalInfoListener) {
            setTerminalInfoListener.onSetTerminalInfoSucc();
        }
    }
}
