/*
 * Adapts card-reader callbacks from PublicInterface.ReadCardListener into IPosCommonListener
 * events. Prompts become onWaitingCard or onTransData messages, and failures and cancellations
 * become onPosCommonError with code 100. A successful read is converted into a SwipeCardInfo:
 * readCardSuccess picks a card type code, then getCardInfo copies the account, PIN, track and IC
 * fields and, as a side effect, builds the field-59 string into the tag59 field. Callers read that
 * string afterwards through getTag59(), so it reflects only the most recent successful read and is
 * null before one.
 */
package com.talnevel.poslib.listener;

import android.util.Log;

import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.data.SwipeCardInfo;
import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.MposCardInfo;
import com.fennevia.xms.mpos.reader.PublicInterface;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;

/**
 * 读卡回调，将读卡结果转换为 SwipeCardInfo 交给通用回调
 */
public class WellPayListener  implements PublicInterface.ReadCardListener{

    private String TAG = "WellPayListener";
    private IPosCommonListener mCommonListener;
    /**
     * Field-59 string from the most recent getCardInfo call. It is null until then, and null again
     * whenever that read lacked a card number of at least 6 chars, a tusn or a tusnEnc.
     */
    private String tag59;

    public WellPayListener(IPosCommonListener commonListener){
        mCommonListener = commonListener;
    }

    @Override
    public void notifyReadCard() {
        Log.d(TAG, "notifyReadCard");
        if (null == mCommonListener) return;
        mCommonListener.onWaitingCard();
    }

    @Override
    public void notifyReadCardAndLowPower() {
        Log.d(TAG, "notifyReadCardAndLowPower");
        // Low power still starts the waiting-card flow; the battery warning follows as an
        // onTransData message with code 603, the same code insertICcard uses.
        if (null == mCommonListener) return;
        mCommonListener.onWaitingCard();
        mCommonListener.onTransData(603,"POS机电量不足，请及时充电",null);
    }

    @Override
    public void notifyInputPin() {
        Log.d(TAG, "notifyInputPin");
    }

    @Override
    public void reswipeCard() {
        Log.d(TAG, "reswipeCard");
    }

    @Override
    public void insertICcard() {
        Log.d(TAG, "insertICcard");
        if (mCommonListener != null) {
            mCommonListener.onTransData(603,"请插入IC卡", null);
        }
    }

    @Override
    public void failReadCard() {
        // Failure, timeout and cancel callbacks all report error code 100 and differ only in
        // message text.
        Log.d(TAG, "failReadCard");
        if (null != mCommonListener) {
            mCommonListener.onPosCommonError(100,"读卡失败");
        }
    }

    @Override
    public void failReadPin() {
        Log.d(TAG, "failReadPin");
        if (null != mCommonListener) {
            mCommonListener.onPosCommonError(100,"读取失败");
        }
    }

    @Override
    public void operaTimeOut() {
        Log.d(TAG, "operaTimeOut");
        if (mCommonListener != null){
            mCommonListener.onPosCommonError(100,"操作超时");
        }
    }

    @Override
    public void cancelReadCard() {
        Log.d(TAG, "cancelReadCard");
        if (null == mCommonListener) return;
        mCommonListener.onPosCommonError(100,"取消读卡");
    }

    @Override
    public void cancelInputPin() {
        Log.d(TAG, "cancelInputPin");
        if (null == mCommonListener) return;
        mCommonListener.onPosCommonError(100,"取消密码输入");
    }

    @Override
    public void requestInputPin(MposCardInfo mposCardInfo) {
        Log.d(TAG, "requestInputPin");
    }

    @Override
    public void readCardSuccess(MposCardInfo mposCardInfo) {
        Log.d(TAG, "readCardSuccess");
        SwipeCardInfo swipeCardInfo = new SwipeCardInfo();
        // Card type codes shared with XgdPosListener: IC card is 0, contactless (RF) is 2, and
        // anything else, including magnetic stripe, falls through to 1.
        if (mposCardInfo.getCardType() == BasicReaderListeners.CardType.IC_CARD) {
            swipeCardInfo.setCardType(0);
        }
        else if (mposCardInfo.getCardType() == BasicReaderListeners.CardType.RF_CARD) {
            swipeCardInfo.setCardType(2);
        }
        else {
            swipeCardInfo.setCardType(1);
        }
        // getCardInfo runs before the callback, so tag59 is already updated when the listener
        // reacts.
        getCardInfo(swipeCardInfo,mposCardInfo);
        mCommonListener.onSwipeCardData(swipeCardInfo);
    }

    @Override
    public void emvSecondIssuanceSuccess(MposCardInfo mposCardInfo) {
    }

    @Override
    public void emvSecondIssuanceFail(MposCardInfo mposCardInfo) {
    }

    public void getCardInfo(SwipeCardInfo swipeCardInfo, MposCardInfo mposCardInfo) {
        Log.d(TAG, "getCardInfo");

        String cardNum = null;
        String encTrack = null;
        String icCardSeqNumber = null;
        String encPin = null;
        String tag55Data = null;

        // Empty strings and empty byte arrays are treated like null, so the matching SwipeCardInfo
        // field stays null.
        if (mposCardInfo.getAccount() != null && mposCardInfo.getAccount().length() > 0) {
            cardNum = mposCardInfo.getAccount();
        }
        if (mposCardInfo.getIcCardSeqNumber() != null && mposCardInfo.getIcCardSeqNumber().length() > 0) {
            icCardSeqNumber = mposCardInfo.getIcCardSeqNumber();
        }
        if (mposCardInfo.getEncrypPin() != null && mposCardInfo.getEncrypPin().length > 0) {
            // The encrypted PIN and tag 55 arrive as bytes and are passed on as strings produced
            // by StringUtil.byte2HexStr.
            encPin = StringUtil.byte2HexStr(mposCardInfo.getEncrypPin());
        }
        if (mposCardInfo.getIcTag55Data() != null && mposCardInfo.getIcTag55Data().length > 0) {
            tag55Data = StringUtil.byte2HexStr(mposCardInfo.getIcTag55Data());
        }

        // Computed for every card type, before the branch below.
        tag59 = getTag59(cardNum, mposCardInfo.getTusn(), mposCardInfo.getTusnEnc());

        if (mposCardInfo.getTrack2Data() != null && mposCardInfo.getTrack2Data().length() > 0) {
            encTrack = mposCardInfo.getTrack2Data();
        }

        // Magnetic cards get track 3 concatenated after track 2 in the single EncTrack2 field and
        // carry no IC data or sequence number. Other card types send track 2 alone, plus tag 55
        // and the card sequence number.
        if (mposCardInfo.getCardType() == BasicReaderListeners.CardType.MAGNETIC_CARD) {
            if (mposCardInfo.getTrack3Data() != null && mposCardInfo.getTrack3Data().length() > 0) {
                encTrack = encTrack + mposCardInfo.getTrack3Data();
            }

            swipeCardInfo.setCardNumber(cardNum);
            swipeCardInfo.setPin(encPin);
            swipeCardInfo.setEncTrack2(encTrack);

        }
        else {
            swipeCardInfo.setCardNumber(cardNum);
            swipeCardInfo.setPin(encPin);
            swipeCardInfo.setEncTrack2(encTrack);
            swipeCardInfo.setIcData(tag55Data);
            swipeCardInfo.setCardSeqNum(icCardSeqNumber);
        }
    }

    /**
     * 组装59域
     */
    public String getTag59(String cardNum, String tusn, String tusnEnc) {
        // 银行卡号为空 || 长度小于6 || 终端序列号为空 || 密文为空
        if (null == cardNum || cardNum.length() < 6 || null == tusn || null == tusnEnc) {
            return null;
        }

        StringBuffer stringBuffer = new StringBuffer();
        // The header value is the tusn length plus 49. That equals the length of everything
        // appended after the header when tusnEnc is 8 chars: 7 + (5 + L) + 11 + (5 + 8) + 13 = 49
        // + L. For a 10-char tusn the header is A2059.
        stringBuffer.append(String.format("A2%03d", tusn.length() + 49));
        stringBuffer.append("0100203");
        stringBuffer.append(String.format("02%03d", tusn.length()) + tusn);
        // Only the last 6 digits of the card number are embedded, which is why shorter numbers are
        // rejected above; e.g. 6222021234567890 contributes 567890.
        stringBuffer.append("03006" + cardNum.substring(cardNum.length() - 6));
        stringBuffer.append("04008" + tusnEnc);
        stringBuffer.append("05008010101  ");

        String fild59 = stringBuffer.toString();
        String fild59Asc = StringUtil.byte2HexStr(fild59.getBytes());
        // The result is the 4-digit decimal character count of the plain string followed by its
        // converted form. With a 10-char tusn and an 8-char tusnEnc, fild59 has 64 chars, so the
        // prefix is 0064.
        return String.format("%04d", fild59.length()) + fild59Asc;
    }


    /**
     * 获取刷卡返回的59域数据
     */
    public String getTag59() {
        return tag59;
    }

}
