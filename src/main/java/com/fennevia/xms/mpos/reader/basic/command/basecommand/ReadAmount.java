/*
 * Asks the terminal to read an amount. toBytes fills tags with the timeout, two fixed one-byte
 * flags and a screen prompt. processResponseData reads the amount back from tag FF31 and hands it
 * to the listener. Set the timeout and the listener before the command is built.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ReadAmount extends BaseCommandCell {

    private byte mTimeout;
    private BasicReaderListeners.ReadAmountListener mReadAmountListener;

    public byte getTimeout() {
        return mTimeout;
    }

    public void setTimeout(byte timeout) {
        this.mTimeout = timeout;
    }

    public BasicReaderListeners.ReadAmountListener getReadAmountListener() {
        return mReadAmountListener;
    }

    public void setReadAmountListener(BasicReaderListeners.ReadAmountListener readAmountListener) {
        this.mReadAmountListener = readAmountListener;
    }

    public ReadAmount() {
        super("FF09");

        ucP1 = (byte) 0x02;
        ucP2 = ucP1;
    }

    @Override
    public byte[] toBytes() {
        // Widens the communication timeout so it lasts ten longer than the input wait. For
        // example, a timeout of 30 with a communication timeout of 20 raises it to 40. A larger
        // existing value is kept.
        if (mTimeout + 10 > communicationTimeOut) communicationTimeOut = mTimeout + 10;

        byte[] data = new byte[] {
                mTimeout
        };
        map.put("FF06", StringUtil.byte2HexStr(data));

        data = new byte[] {
                (byte) 0x01
        };
        map.put("FF32", StringUtil.byte2HexStr(data));

        data = new byte[] {
                (byte) 0x01
        };
        map.put("FF17", StringUtil.byte2HexStr(data));

        byte[] screenInfoData = StringUtil.hexStr2Bytes(String.format("1B02%02x%02x",1,1));
        byte[] screenContent = null;
        try {
            screenContent = "请输入金额:".getBytes("GBK");//GBK的获取字节码
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // One length byte followed by the GBK prompt gives the same layout as
        // MPosScreenLine.toBytesArray.
        byte screenContentLen = (byte) (screenContent.length & 0xFF);
        ByteBuffer byteBuffer = ByteBuffer.allocate(screenInfoData.length + 1 + screenContentLen);
        byteBuffer.put(screenInfoData);
        byteBuffer.put(screenContentLen);
        byteBuffer.put(screenContent);

        map.put("FF15", StringUtil.byte2HexStr(byteBuffer.array()));

        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        // A missing FF31 tag and a failed GBK decode both report error -4 to the listener.
        TlvEntryWrapper dataEntry = (TlvEntryWrapper) parseRespDataToMap().get("FF31");

        if(dataEntry == null) {
            if (null != mReadAmountListener) {
                mReadAmountListener.onError(-4, "解析终端应答数据错");
            }

            return;
        }
        byte[] amount = dataEntry.getValue();

        String amountString = null;
        try {
            // If decoding fails, amountString stays null and the check below reports the error.
            amountString = new String(amount, "GBK");//GBK获取字符串
        } catch (UnsupportedEncodingException e) {
        }

        if (null == amountString) {
            if (null != mReadAmountListener) {
                mReadAmountListener.onError(-4, "解析终端应答数据错");
            }

            return;
        }

        if (null != mReadAmountListener) {
            mReadAmountListener.onReadAmount(amountString);
        }
    }
}
