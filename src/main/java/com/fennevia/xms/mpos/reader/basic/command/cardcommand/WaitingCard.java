/*
 * Asks the reader under command FF01 with ucP1 1 to wait for a card of the requested kind, and
 * reports which kind was presented. toBytes encodes the timeout, amount, display text and a card
 * type code into tags. processResponseData maps the one-byte FF4E reply to a CardType and calls
 * onWaitingCardSucc, or calls onError with 65534 on any reply it cannot map.
 * processProgressMessage forwards progress text to onProgressMsg.
 */
package com.fennevia.xms.mpos.reader.basic.command.cardcommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.MPosScreenLine;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Dictionary;

public class WaitingCard extends BaseCommandCell{
    public BasicReaderListeners.WaitingCardListener waitingCardListener = null;
    public BasicReaderListeners.WaitCardType type; //等待卡类型
    public int readcardTimeout; //读卡后超时未取走卡片的设置（Sec）
    public String amount; //授权金额
    public String displayData; //终端显示数据，如无特殊要求，需要与amount一致

    public WaitingCard() {
        super("FF01");
        ucP1 = (byte)1;
        ucP2 = (byte)0;
    }

    @Override
    public byte[] toBytes() {

        // Only the low 8 bits are sent, as two hex digits: 30 gives 1E, while 300 wraps to 44 and
        // gives 2C.
        map.put("FF06", String.format("%02X", (byte)(readcardTimeout & 0xFF)));
        //授权金额
        map.put("9F02", amount);
        //终端侧显示数据
        map.put("FF15", amount);
        if(displayData != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The text becomes one MPosScreenLine with MID alignment, whose bytes are hex-encoded
            // into FF15.
            MPosScreenLine mPosScreenLine = new MPosScreenLine(1, MPosScreenLine.AlignPosition.MID, displayData);
            try {
                outputStream.write(mPosScreenLine.toBytesArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] dataArray = outputStream.toByteArray();
            String displayStr = StringUtil.byte2HexStr(dataArray);
            map.put("FF15", displayStr);
        }
        // Stays -1 when type is null or matches none of the five kinds, and -1 masked to a byte is
        // sent as ff.
        int cardTypeValue = -1;
        if(type == BasicReaderListeners.WaitCardType.MAGNETIC_CARD) {  //磁卡
            cardTypeValue = 0x01;
        } else if(type == BasicReaderListeners.WaitCardType.IC_CARD) { //IC卡
            cardTypeValue = 0x02;
        } else if(type == BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD) { //IC卡或磁卡（带降级）
            cardTypeValue = 0x03;
        } else if(type == BasicReaderListeners.WaitCardType.RF_CARD) { //非接（IC卡）
            cardTypeValue = 0x04;
        } else if(type == BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD) { //磁卡IC卡非接(不带降级)
            cardTypeValue = 0x07;
        }
        map.put("FF4E", String.format("%02x", (byte)(cardTypeValue & 0xFF)));

        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Dictionary<String, TlvEntryWrapper> tlvEntryWrapperDictionary = this.parseRespDataToMap();
        TlvEntryWrapper wrapper = tlvEntryWrapperDictionary.get("FF4E");
        if(wrapper != null) {
            // Any reply value other than exactly one byte is treated as a parse error.
            if(wrapper.getValue().length != 1) {
                if (waitingCardListener != null) {
                    waitingCardListener.onError(65534, "解析终端应答数据错");
                }
                return;
            }
            byte cardType = wrapper.getValue()[0];
            BasicReaderListeners.CardType cardTypeEnum = null;
            if(cardType == 0x02) {
                cardTypeEnum = BasicReaderListeners.CardType.IC_CARD;
            } else if(cardType == 0x01) {
                cardTypeEnum = BasicReaderListeners.CardType.MAGNETIC_CARD;
            } else if(cardType == 0x04) {
                cardTypeEnum = BasicReaderListeners.CardType.RF_CARD;
            } else {
                if (waitingCardListener != null) {
                    waitingCardListener.onError(65534, "解析终端应答数据错");
                }
                return;
            }

            if (waitingCardListener != null) {
                waitingCardListener.onWaitingCardSucc(cardTypeEnum);
            }
        } else {
            if (waitingCardListener != null) {
                waitingCardListener.onError(65534, "解析终端应答数据错");
            }
        }
    }

    @Override
    public void processProgressMessage(String msg) {
        if (waitingCardListener != null) {
            waitingCardListener.onProgressMsg(msg);
        }
    }
}
