/*
 * Adapts the TY device SDK's IDeviceDelegate callbacks to IPosCommonListener, and keeps the
 * connection flag in the UenPosManager singleton in step with connect and disconnect events.
 * onReadCard is the main path. It checks the result's errorCode and sends failure codes through
 * handeErrorCode for a message. Otherwise it maps the string-keyed result map into a SwipeCardInfo
 * by card type. Waiting-card and downgrade events are forwarded, while several other callbacks
 * only log or do nothing. Failures reach the listener as onPosCommonError with 100 for device
 * errors, 101 for an empty map or empty card type, and 102 for a downgrade.
 */
package com.talnevel.poslib.listener;

import android.text.TextUtils;
import android.util.Log;

import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.data.SwipeCardInfo;
import com.whty.tymposapi.IDeviceDelegate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Ty711Listener implements IDeviceDelegate {
    private static final String TAG = "Ty711Listener";
    private IPosCommonListener mCommonListener;

    public Ty711Listener(IPosCommonListener commonListener){
        this.mCommonListener = commonListener;
    }

    @Override
    public void onConnectedDevice(boolean b) {
        Log.d(TAG,"[onConnectedDevice] --->"+b);
        // Because this return comes first, a missing listener also leaves the manager's connection
        // flag unchanged.
        if(this.mCommonListener==null)return;
        // The flag follows b.
        UenPosManager.getInstance().setDeviceConnected(b);
        mCommonListener.onConnectedDevice(b);
    }

    @Override
    public void onDisconnectedDevice(boolean b) {
        Log.d(TAG,"[onDisconnectedDevice] --->"+b);
        if(this.mCommonListener==null)return;
        // Any disconnect clears the flag regardless of b, and b itself is passed on unchanged.
        UenPosManager.getInstance().setDeviceConnected(false);
        mCommonListener.onDisconnectedDevice(b);
    }

    @Override
    public void onUpdateWorkingKey(boolean[] booleans) {
        // Concatenating an array logs its type and identity hash, not its elements.
        Log.d(TAG,"[onUpdateWorkingKey] --->"+booleans);
    }

    @Override
    public void onGetMacWithMKIndex(byte[] bytes) {
        Log.d(TAG,"[onGetMacWithMKIndex] ---> "+bytes);
    }

    @Override
    public void onReadCard(HashMap hashMap) {
        // A null or empty result map counts as a failed read and is reported with code 101.
        if(hashMap!=null&&hashMap.size()>0){
            String errorCode=hashMap.get("errorCode").toString();
            if(!errorCode.equals("9000")){//9000 表示读卡成功
                // Any other code ends the read with a code-100 error, including a code missing
                // from handeErrorCode's table.
                handeErrorCode(hashMap.get("errorCode").toString());
                return;
            }
            Iterator iterator = hashMap.entrySet().iterator();
            StringBuilder stringBuilder = new StringBuilder();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                // only the keys are logged, the card data stays out of the log
                stringBuilder.append(key + "\n");
            }
            Log.d(TAG,"[onReadCard] start================");
            Log.d(TAG,"[onReadCard] = "+stringBuilder.toString());
            Log.d(TAG,"[onReadCard] end================");
            SwipeCardInfo scardInfo = new SwipeCardInfo();
            // An empty cardType string is reported as a failed read before any mapping starts.
            if(TextUtils.isEmpty(hashMap.get("cardType").toString())){
                mCommonListener.onPosCommonError(101,"刷卡失败");
                return;
            }
            // Type strings map to the common scheme: "01" becomes 0, "02" becomes 2 and "00"
            // becomes 1. These are the same values the NewLand listener produces from its own
            // codes.
            if (hashMap.get("cardType").toString().equals("01")
                    ||hashMap.get("cardType").toString().equals("02")) {
                if (hashMap.get("cardType").toString().equals("01")) {
                    scardInfo.setCardType(0);
                } else {
                    scardInfo.setCardType(2);

                }

                String cardNo = hashMap.get("cardNumber").toString(); // Card number

                String track2 = hashMap.get("encTrack2Ex").toString(); // Encrypted track 2 data
                String ic55Data = hashMap.get("icData").toString(); // EMV data read from the IC card
                String icCardSeqNumber = hashMap.get("cardSeqNum").toString(); // IC card sequence number
                // The PIN is optional in the result map; without a "pin" key, the SwipeCardInfo
                // gets null.
                String encryptPin = null;
                if(hashMap.containsKey("pin"))
                    encryptPin = hashMap.get("pin").toString(); // Enciphered PIN
                scardInfo.setCardNumber(cardNo);
                scardInfo.setPin(encryptPin);
                scardInfo.setEncTrack2(track2);
                scardInfo.setIcData(ic55Data);
                scardInfo.setCardSeqNum(icCardSeqNumber);

            } else if (hashMap.get("cardType").toString().equals("00")) {
                // Type "00" carries only the card number, PIN and track 2. No IC data or sequence
                // number is read for it.
                scardInfo.setCardType(1);
                String cardNo = hashMap.get("cardNumber").toString(); // Card number

                String track2 = hashMap.get("encTrack2Ex").toString(); // Encrypted track 2 data
                String encryptPin = null;
                if(hashMap.containsKey("pin"))
                    encryptPin = hashMap.get("pin").toString(); // Enciphered PIN
                scardInfo.setCardNumber(cardNo);
                scardInfo.setPin(encryptPin);
                scardInfo.setEncTrack2(track2);
            }
            // Any other non-empty type string skips both branches, and a SwipeCardInfo holding
            // only its defaults is still sent.
            if(mCommonListener!=null)
            mCommonListener.onSwipeCardData(scardInfo);

        }else{
            if(this.mCommonListener!=null)
            this.mCommonListener.onPosCommonError(101,"刷卡失败");
        }

    }

    @Override
    public void onReadCardData(HashMap hashMap) {

    }

    @Override
    public void onWaitingcard() {

        Log.d(TAG,"[onWaitingcard] --->");
        if(this.mCommonListener!=null)
            mCommonListener.onWaitingCard();
    }

    @Override
    public void onHandleError(HashMap hashMap) {

    }

    @Override
    public void onDownGradeTransaction(HashMap hashMap) {
        // A downgrade is reported as error 102 with a fixed prompt message.
        Log.e(TAG,"[onDownGradeTransaction] 降级交易");
        if(this.mCommonListener!=null)
            mCommonListener.onPosCommonError(102,"请插入IC卡");
    }

    /**
     * Looks up a fixed message for a device status code; codes not listed keep the default
     * message. "0015" and "0016" share the same text as "8005", and "0013" and "0014" share one
     * case. The result always goes out as error 100, so the specific code survives only in the
     * log.
     */
    private void handeErrorCode(String code){
        String errormsg="未知错误";
        switch (code) {
            case "6A86":
                errormsg="P1/P2 错误";
                break;
            case "6700":
                errormsg="数据长度错误";
                break;
            case "6F00":
                errormsg="数据无效";
                break;
            case "6D00":
                errormsg="不支持的指令";
                break;
            case "6985":
                errormsg="使用条件不满足（未打开透传通道）";
                break;
            case "9005":
                errormsg="数据校验错误";
                break;
            case "8004":
                errormsg="输入超时";
                break;
            case "8005":
                errormsg="取消操作";
                break;
            case "8002":
                errormsg="卡片通讯超时";
                break;
            case "8025":
                errormsg="SAM通讯失败";
                break;
            case "8027":
                errormsg="没有磁道信息";
                break;
            case "8028":
                errormsg="PICC通讯失败";
                break;
            case "8012":
                errormsg="IC卡交易认证失败，需要冲正";
                break;
            case "800F":
                errormsg="通讯失败(终端错误)";
                break;
            case "8501":
                errormsg="PBOC应用选择失败";
                break;
            case "8502":
                errormsg="PBOC获取卡片数据失败";
                break;
            case "8503":
                errormsg="PBOC交易预处理失败";
                break;
            case "8504":
                errormsg="PBOC读应用数据失败";
                break;
            case "8505":
                errormsg="PBOC脱机数据认证失败";
                break;
            case "8506":
                errormsg="PBOC应用初始化失败";
                break;
            case "8507":
                errormsg="PBOC处理限制失败";
                break;
            case "8508":
                errormsg="PBOC持卡人认证失败";
                break;
            case "8509":
                errormsg="PBOC终端行为分析失败";
                break;
            case "8510":
                errormsg="消费金额超过限额";
                break;
            case "0010":
                errormsg="指令超时";
                break;
            case "0011":
                errormsg="取消刷卡";
                break;
            case "0012":
                errormsg="未知异常";
                break;
            case "0016":
                errormsg="取消操作";
                break;
            case "0013":
            case "0014":
                errormsg="获取pin失败";
                break;
            case "0015":
                errormsg="取消操作";
                break;
        }
        Log.e(TAG,"[handeErrorCode] code="+code+"errormsg = "+errormsg);
        if(mCommonListener!=null)
        mCommonListener.onPosCommonError(100,errormsg);
    }

}
