/*
 * Runs an automatic card search over a Bluetooth SPP client: open sends a prepare command,
 * startSearch starts a probe loop, and handlerResult receives each device reply and advances the
 * loop. The loop cycles magnetic stripe, contact and contactless probes until a card is found, the
 * poll budget runs out or the search is stopped. The fields status, cardType, useCardType and
 * mSearchCardTime are shared between handlerResult and the short-lived probe threads. Callers must
 * call open, wait for a successful OnOpenResult (status 10), then call startSearch. apduTransmit
 * is accepted only after a card is powered on or read (status 20). Magnetic reads are parsed into
 * track data, card number and expiry, and the card number is kept only if it passes a check-digit
 * test.
 */
package com.syrevan.mpos.impl;

import com.syrevan.mpos.api.AutoCardReader;
import com.syrevan.mpos.impl.bluetooth.BluetoothSppClient;
import com.syrevan.mpos.impl.utils.ByteUtils;
import com.syrevan.mpos.impl.utils.CommandUtils;
import com.syrevan.mpos.listener.OnAutoCardReadListener;
import com.syrevan.mpos.listener.OnGetIcCardStateListener;
import com.syrevan.mpos.listener.OnSendAPDUListener;
import com.syrevan.mpos.module.CardInfoEntity;
import com.syrevan.mpos.module.CardReadInfoEntity;
import com.syrevan.mpos.utils.Event;
import com.syrevan.mpos.utils.Loger;

public class AutoCardReaderImpl implements AutoCardReader {

    OnAutoCardReadListener mReadListener;
    CardReadInfoEntity mReadInfo;
    OnGetIcCardStateListener mStateListener;
    OnSendAPDUListener mAPDUListener;
    /**
     * Every command to the device is framed by CommandUtils.getCmd and sent through this client.
     */
    BluetoothSppClient mBSC;
    /**
     * Delay in milliseconds that each probe thread waits before sending its probe command.
     */
    private static final int _500 = 500;

    public AutoCardReaderImpl(BluetoothSppClient bsc) {
        mBSC = bsc;
    }

    @Override
    public void open(OnAutoCardReadListener readListener) {
        mReadListener = readListener;
        // open leaves status at 0, not 10, so a search becomes possible only after the device
        // acknowledges 0x9056 in handlerResult. If mBSC is null, nothing is sent and startSearch
        // later reports BAD_STATE.
        status = 0;
        cardType = 0;
        if (mBSC != null) {
            mBSC.sendHex(CommandUtils.getCmd(0x9056, new byte[]{0x07}));
        }
    }

    @Override
    public void apduTransmit(byte[] apdu, OnSendAPDUListener listener) throws IllegalArgumentException {
        // Status 20 is set only by a successful 0x9054 read or a successful 0x9058 power-on reply.
        if (status != 20 || apdu == null) {
            if (listener != null) {
                listener.onSendApduResultFail(Event.SetTLVResEnum.PARAMETER_ERROR);
            }
            return;
        }
        mAPDUListener = listener;

        byte[] res = new byte[apdu.length + 1];
        // The slot byte is useCardType minus one, so contact (1) becomes 0 and contactless (2)
        // becomes 1, the same byte used by 0x9058 and 0x9059. For example, a 5-byte APDU goes out
        // as 6 bytes with the slot in front.
        res[0] = (byte) (useCardType - 1);
        System.arraycopy(apdu, 0, res, 1, apdu.length);
        try {
            mBSC.sendHex(CommandUtils.getCmd(0x905A, res));
        } catch (Exception e) {
            // Any failure while framing or sending is rethrown as IllegalArgumentException. By
            // this point the listener has already replaced mAPDUListener.
            throw new IllegalArgumentException("more than max length!");

        }
    }

    @Override
    public void startSearch(CardReadInfoEntity readInfo) throws Exception {
        // The state checks run only when a listener is set. Without one, the search proceeds
        // whatever the status is.
        if (mReadListener != null) {
            if (status == -1) {
                mReadListener.OnSearchFail(Event.CardReaderFailEnum.NOT_INIT);
                return;
            } else if (status != 10) {
                mReadListener.OnSearchFail(Event.CardReaderFailEnum.BAD_STATE);
                return;
            }
        }

        mReadInfo = readInfo;
        // The budget is 43 probes, each preceded by a 500 ms sleep, so the search lasts at least
        // about 21.5 seconds plus device response time before READ_CARD_TIMEOUT.
        mSearchCardTime = 43;
        // Restarts the cycle at the magnetic probe and forgets any previously seated card.
        cardType = 0;
        useCardType = -1;
        searchCard();
    }

    @Override
    public void stopSearch() {
        // Setting -1 does not interrupt a probe already in flight. CANCEL_SEAR is reported when
        // that probe's reply calls searchCard again.
        if (status != 10) {
            return;
        }
        synchronized (this) {
            mSearchCardTime = -1;
        }
    }

    /**
     * -1 is also used after a card is seated, which stops the probe rotation.
     */
    int cardType = 0;//0--磁条卡  1--接触卡   2--非接卡
    int status = -1;//-1--未初始化   0--open 10--等待刷卡中 20--卡已经上电

    /**
     * 搜卡
     */
    private void searchCard() {
        Loger.d("*************** searchCard cardType = " + cardType);
        // Each call starts one thread for one probe. The loop continues only because the device
        // reply reaches handlerResult, which calls searchCard again, so a missing reply stops the
        // polling.
        if (mSearchCardTime > 0 && status == 10) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(_500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (cardType == 0) {
                        mBSC.sendHex(CommandUtils.getCmd(0x9053, new byte[]{}));
                    } else if (cardType == 1) {
                        mBSC.sendHex(CommandUtils.getCmd(0x9055, new byte[]{0x00}));
                    } else if (cardType == 2) {
                        mBSC.sendHex(CommandUtils.getCmd(0x9055, new byte[]{0x01}));
                    }
                    // The lock and the greater-than-zero guard keep a -1 written by stopSearch
                    // from being decremented. A budget of 43 reaches 0 after 43 probes, and the
                    // next reply then reports a timeout.
                    synchronized (AutoCardReaderImpl.this) {
                        if (mSearchCardTime > 0) {
                            mSearchCardTime--;
                        }
                    }
                }
            }.start();
        } else {
            // Zero means the poll budget ran out and negative means stopSearch. A positive budget
            // means the status left 10 mid-search. Every path except a closed reader leaves status at 10.
            if (status == -1) {
                return;
            }
            if (mSearchCardTime <= 0) {
                if (mReadListener != null) {
                    if (mSearchCardTime == 0) {
                        mReadListener.OnSearchFail(Event.CardReaderFailEnum.READ_CARD_TIMEOUT);
                    } else {
                        mReadListener.OnSearchFail(Event.CardReaderFailEnum.CANCEL_SEAR);
                    }
                }
            } else {
                if (mReadListener != null) {
                    mReadListener.OnSearchFail(Event.CardReaderFailEnum.CANCEL_READ_CARD);
                }
            }
            status = 10;
        }
    }

    /**
     * Remaining probe count: positive while searching, 0 when the budget is exhausted or closed,
     * -1 after stopSearch.
     */
    int mSearchCardTime = 0;

    @Override
    public void close() {
        // When a listener is set and the reader was never opened or is already closed, only
        // NOT_INIT is reported and no command is sent.
        if (mReadListener != null && status == -1) {
            mReadListener.OnSearchFail(Event.CardReaderFailEnum.NOT_INIT);
            return;
        }
        // A value above zero means a contact or contactless card is seated, so 0x9059 with that
        // slot byte is sent before the 0x9057 close.
        if (useCardType > 0) {
            mBSC.sendHex(CommandUtils.getCmd(0x9059, new byte[]{(byte) (useCardType - 1)}));
        }
        // With the budget at 0 and status at -1, a probe reply still in flight reaches the status
        // -1 branch of searchCard and returns silently.
        mSearchCardTime = 0;
        status = -1;

        int cmd = 0x9057;
        byte[] data = new byte[]{0x07};
        if (mBSC == null) {
            return;
        }
        mBSC.sendHex(CommandUtils.getCmd(cmd, data));
    }

    @Override
    public void reSetState() {
        if (mBSC != null) {
            mBSC.sendHex(CommandUtils.getCmd(0x9023, new byte[]{}));
        }
    }

    int useCardType = -1;

    /**
     * Called with each device reply's command code, result code and payload, and dispatches on the
     * command code. 0x9050 is treated exactly like the 0x9056 open reply.
     */
    public void handlerResult(int cmd, int resCode, byte[] value) {
        switch (cmd) {
            case 0x9050:
            case 0x9056://打开返回结果
                switch (resCode) {
                    // Result codes 0, 80 and 96 all count as a successful open.
                    case 0:
                    case 80:
                    case 96:
                        status = 10;
                        if (mReadListener != null) {
                            mReadListener.OnOpenResult(Event.OpenResEnum.SUCCESS);
                        }
                        break;
                    default:
                        if (mReadListener != null) {
                            mReadListener.OnOpenResult(Event.OpenResEnum.FAIL);
                        }
                        break;
                }
                break;
            case 0x9053://刷卡返回结果
                // 80 means a magnetic card was found, and a 0x9054 read is sent with the key index
                // and algorithm type from mReadInfo. Any other code moves the rotation on to the
                // contact probe.
                if (resCode == 80) {//搜到卡
                    if (mReadInfo == null) {
                        if (mReadListener != null) {
                            mReadListener.OnSearchFail(Event.CardReaderFailEnum.READ_CARD_TIMEOUT);
                        }
                        Loger.e("mReadInfo is null");
                        return;
                    }
                    status = 10;
                    mBSC.sendHex(CommandUtils.getCmd(0x9054, new byte[]{(byte) mReadInfo.getKeyIndex(), (byte) mReadInfo.getAlogMode().getAlgType()}));
                } else {
                    cardType = 1;
                    searchCard();
                }
                break;
            case 0x9054://读卡返回结果
                if (resCode == 80) {//读卡成功
                    // The composite flag from the parsed card chooses between the COMPOSITE and
                    // MSR report. A null parse result, from bad data or a failed card-number
                    // check, is reported as READ_CARD_ERROR.
                    status = 20;
                    if (mReadListener != null) {
                        CardInfoEntity cardInfoEntity = getCardInfo(value);
                        if (cardInfoEntity != null) {
                            if (cardInfoEntity.isComposite()) {
                                mReadListener.OnSearchResult(Event.CardReadTypeEnum.COMPOSITE, cardInfoEntity);
                            } else {
                                mReadListener.OnSearchResult(Event.CardReadTypeEnum.MSR, cardInfoEntity);
                            }
                        } else {
                            mReadListener.OnSearchFail(Event.CardReaderFailEnum.READ_CARD_ERROR);
                        }
                    }
                } else {
                    if (mReadListener != null) {
                        mReadListener.OnSearchFail(Event.CardReaderFailEnum.READ_CARD_ERROR);
                    }
                }
                break;
            case 0x9055://发起IC卡或者射频卡寻卡请求，返回结果--插卡到位
                // 96 means a card is seated. useCardType records which probe found it, cardType -1
                // ends the rotation, and power-on (0x9058) is sent only when a listener is set.
                if (resCode == 96) {//卡片已经就位
                    status = 10;
                    useCardType = cardType;
                    Loger.d("************ ICCardStateEnum.CARD_IN_POSTION useCardType = " + cardType);
                    cardType = -1;

                    if (mReadListener != null) {
                        mReadListener.OnSearchResult(getCardType(useCardType),null);
                        mBSC.sendHex(CommandUtils.getCmd(0x9058, new byte[]{(byte) (useCardType - 1)}));
                    }
                } else {
                    // On any other code the rotation advances contact to contactless and
                    // contactless back to magnetic, so the full cycle is 0, 1, 2, 0, and then
                    // probes again.
                    if (cardType == 1) {
                        cardType = 2;
                    } else if (cardType == 2) {
                        cardType = 0;
                    }
                    searchCard();
                }
                break;
            case 0x9058://上电返回结果
                // On success, status 20 opens apduTransmit. The card type reported here comes from
                // useCardType.
                if (resCode == 0 || resCode == 96) {
                    status = 20;
                    if (mReadListener != null) {
                        mReadListener.OnPowerState(getCardType(useCardType), Event.PowerEnum.SUCCESS);
                    }
                } else {
                    if (mReadListener != null) {
                        mReadListener.OnPowerState(getCardType(useCardType), Event.PowerEnum.FAIL);
                    }
                }
                break;
            case 0x905A://apduTransmit返回结果
                // On success the reply payload is passed to the APDU listener unchanged.
                if (resCode == 0
                        || resCode == 96) {
                    if (mAPDUListener != null) {
                        mAPDUListener.onSendApduResultSuccess(value);
                    }
                } else {
                    if (mAPDUListener != null) {
                        mAPDUListener.onSendApduResultFail(Event.SetTLVResEnum.OTHER_ERROR);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Each of the three tracks is laid out as a length byte, a status byte, then the data. A
     * length of 0 or above the track limit (79, 40, 107) means the track is absent and only the
     * two header bytes are skipped. Data is copied only when the status byte is 0. For example, 00
     * 00 05 00 d1..d5 gives no track 1 and 5 bytes of track 2 at offsets 4 to 8. Any out-of-range
     * access is caught and returns null.
     */
    public CardInfoEntity getCardInfo(byte[] value) {
        try {
            CardInfoEntity cardInfoEntity = new CardInfoEntity();

            int indexT = 0;
            int index = 0;
            String t2 = "";
            index = (value[indexT] & 0xff);
            if (index == 0 || index > 79) {//没有磁道1
                indexT += 2;
            } else {
                if (value[indexT + 1] == 0) {
                    byte[] res = new byte[index];
                    System.arraycopy(value, indexT + 2, res, 0, index);
                    cardInfoEntity.setTrack1Info(ByteUtils.byteArrayToHexString(res));
                }
                indexT += index + 2;
            }


            index = (value[indexT] & 0xff);
            if (index == 0 || index > 40) {//没有磁道2
                indexT += 2;
            } else {
                if (value[indexT + 1] == 0) {
                    byte[] res = new byte[index];
                    System.arraycopy(value, indexT + 2, res, 0, index);
                    t2 = ByteUtils.byteArrayToHexString(res);
                    cardInfoEntity.setTrack2Info(ByteUtils.byteArrayToHexString(res));
                }
                indexT += index + 2;
            }


            index = (value[indexT] & 0xff);
            if (index == 0 || index > 107) {//没有磁道3
                indexT += 2;
            } else {
                if (value[indexT + 1] == 0) {
                    byte[] res = new byte[index];
                    System.arraycopy(value, indexT + 2, res, 0, index);
                    cardInfoEntity.setTrack3Info(ByteUtils.byteArrayToHexString(res));
                }
                indexT += index + 2;
            }

            if (!t2.equals("")) {
                // The track 2 hex is turned back into bytes, read as text and split on '='. For
                // example, "X4111111111111111=2512201" gives card number 4111111111111111 (first
                // character dropped), expiry "2512", and service field "201", which starts with 2
                // and so counts as composite.
                String[] arrayTrack2 = new String(ByteUtils.hexStr2Byte(t2)).split("=");
                cardInfoEntity.setCardNum(arrayTrack2[0].substring(1));
                cardInfoEntity.setExpiryDate(getCardValidTime(arrayTrack2));
                cardInfoEntity.setComposite(isComposite(arrayTrack2));
            }
            // A card with no track 2 has no card number and fails this check, so only cards whose
            // number passes the length and check-digit test are returned.
            if (checkBankCard(cardInfoEntity.getCardNum())) {
                return cardInfoEntity;
            }
        } catch (Exception e) {
            Loger.e("ERROR : " + e.toString());
        }
        return null;
    }

    @Override
    public String toString() {
        return super.toString();
    }


    /**
     * With no '=', the whole first field is returned as the expiry. With a second field shorter
     * than 4 characters, that whole field is returned.
     */
    private String getCardValidTime(String[] strs) {
        String str = null;
        if (strs.length == 1) {
            str = strs[0];
        } else if (strs.length > 1) {
            if (strs[1].length() < 4) {
                str = strs[1];
            } else {
                str = strs[1].substring(0, 4);
            }
        }
        return str;
    }

    /**
     * Looks at characters 4 to 6 of the text after '='. The card is composite when that part
     * starts with 2 or 6.
     */
    private boolean isComposite(String[] strs) {
        if (strs.length > 1 && strs[1].length() >= 7) {
            String str = strs[1].substring(4, 7);
            if (str.startsWith("2") || str.startsWith("6")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts 15 to 19 characters whose last character equals the check digit computed from the
     * rest. Non-digit input yields 'N' and is rejected.
     */
    public static boolean checkBankCard(String bankCard) {
        if (bankCard == null || bankCard.length() < 15 || bankCard.length() > 19) {
            return false;
        } else {
            char bit = getBankCardCheckCode(bankCard.substring(0, bankCard.length() - 1));
            if (bit == 'N') {
                return false;
            }
            return bankCard.charAt(bankCard.length() - 1) == bit;
        }
    }


    public static char getBankCardCheckCode(String nonCheckCodeBankCard) {
        if (nonCheckCodeBankCard == null || nonCheckCodeBankCard.trim().length() == 0
                || !nonCheckCodeBankCard.matches("\\d+")) {
            return 'N';
        }
        char[] chs = nonCheckCodeBankCard.trim().toCharArray();
        int luhmSum = 0;
        // Walks from the rightmost digit, doubling positions 0, 2, 4 and so on, and adds the
        // digits of each doubled value. For "7992739871" the sum is 67, so the check digit is 10
        // minus 7, which is 3.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }
            luhmSum += k;
        }
        return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
    }

    /**
     * Maps 0, 1 and 2 to MSR, IC and RFID. Any other value, including -1, returns null.
     */
    private Event.CardReadTypeEnum getCardType(int cardType) {
        if (cardType == 0) {
            return Event.CardReadTypeEnum.MSR;
        } else if (cardType == 1) {
            return Event.CardReadTypeEnum.IC;
        } else if (cardType == 2) {
            return Event.CardReadTypeEnum.RFID;
        }
        return null;
    }
}
