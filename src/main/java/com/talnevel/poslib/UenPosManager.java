/*
 * Singleton front end for a Bluetooth POS card reader; every device operation is forwarded to one
 * controller that PosAdapterFactory builds for the configured PosType. Callers must first set
 * PosInfo and a listener (order and type are optional), then call init(Context), which builds the
 * controller and decides whether forwarded calls run on a three-thread pool or on the caller's
 * thread. Forwarded calls hand back none of the controller's results. It also builds the
 * 64-character MAC input string from the order, the terminal number, the current date and time,
 * and the global PosConfig business type. It caches connection state in isDeviceConnected, and
 * checkConnect can poll that state on a background thread and report 0 or 1 to a Handler.
 */
package com.talnevel.poslib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talnevel.poslib.common.IPosCommonController;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosAdapterFactory;
import com.talnevel.poslib.common.PosConfig;
import com.talnevel.poslib.data.BusinessType;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.data.PosOrder;
import com.talnevel.poslib.data.PosType;
import com.talnevel.poslib.utils.DateUtils;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UenPosManager {

    private static final String TAG = "UenPosManager";

    /**
     * 持有Pos设备控制实例，通过工厂类获取对应的设备实例
     *
     * Holds a Pos device control instance, which is obtained from a factory class
     */
    private IPosCommonController mPosController;

    /**
     * Pos设备的类型
     */
    private PosType mPosType;

    /**
     * 持有UI层回调
     *
     * Hold UI layer callback
     */
    private IPosCommonListener mPosListener;

    /**
     * Pos设备信息Model
     *
     * Pos Equipment information model
     */
    private PosInfo posInfo;

    /**
     * Pos交易订单信息Model
     * Pos Trading Order Information model
     */
    private PosOrder posOrder;

    private Context mContext;

    private boolean isOnlyGetDeviceId = false;

    /**
     * Volatile because isConnected() writes it on the loopCheck thread while checkConnect reads it
     * on the caller's thread. Only isConnected() and setDeviceConnected change it.
     */
    private volatile boolean isDeviceConnected = false;

    /**
     * Cleared by every init; checkConnect polls the device only when this and isDeviceConnected
     * are both true.
     */
    private boolean shouldCheckConnectStatus = false;

    private boolean shouldUseThread = true;

    /**
     * Has three workers, so tasks submitted back to back, such as stopSearchDevice then
     * connectDevice, may run at the same time and finish in any order.
     */
    private ExecutorService mTaskPool;

    /**
     * 构造函数
     */
    private UenPosManager(){
        // Created once here; the single instance keeps the same pool for the life of the class.
        mTaskPool = Executors.newFixedThreadPool(3);
    }

    /**
     * 静态内部类单例模式
     * @return
     */
    public static UenPosManager getInstance(){
        // Holder-class idiom: INSTANCE is built on the first getInstance call, and JVM class
        // initialisation ensures only one instance is made even with concurrent callers.
        return NestManager.INSTANCE;
    }
    static final class NestManager{
        public static final UenPosManager INSTANCE = new UenPosManager();
    }

    //以下方法为配置参数部分

    /**
     * 设置Pos设备信息
     * @param posInfo 需要设置的Pos设备实体类
     * @return
     */
    public UenPosManager setPosInfo(PosInfo posInfo){
        this.posInfo = posInfo;
        // Returns the singleton so configuration calls can be chained.
        return NestManager.INSTANCE;
    }

    /**
     * 设置Pos设备类型
     * @param posType 需要设置的Pos类型枚举值
     * @return
     */
    public UenPosManager setPosType(PosType posType){
        Log.d(TAG, "setPosType: ");
        // A one-time setting that resetPosStatus does not clear. init picks the controller from
        // posInfo.getPosType(), not from this field.
        if(mPosType == null){
            mPosType = posType;
        }else{
            throw new RuntimeException("the PosType has been init!");
        }
        return NestManager.INSTANCE;
    }

    /**
     * 获取PosType
     * @return PosType
     */
    public PosType getPosType(){
        return mPosType;
    }

    /**
     * 设置交易订单信息
     * @param posOrder 交易订单实体类
     * @return
     */
    public UenPosManager setPosOrder(PosOrder posOrder){
        this.posOrder = posOrder;
        return NestManager.INSTANCE;
    }

    /**
     * 设置交易监听
     * @param posListener 监听接口
     * @return
     */
    public UenPosManager setPosListener(IPosCommonListener posListener){
        // A second call throws unless resetPosStatus has cleared the listener first.
        Log.d(TAG, "setPosListener: ");
        if(mPosListener == null){
            mPosListener = posListener;
        }else{
            throw new RuntimeException("the PosListener has been init!");
        }
        return NestManager.INSTANCE;
    }

    /**
     * 初始化Pos设备
     * @return
     */
    public boolean init(Context context){
        Log.d(TAG, "init: ");
        // Precondition order: posInfo is checked first, then the listener; a missing one throws
        // instead of returning false.
        if(posInfo == null){
            throw new RuntimeException("please set posInfo first!");
        }else if(mPosListener == null){
            throw new RuntimeException("please set PosListener first!");
        }else{
            mContext = context;
            // K205, M5 and BC003 run every controller call on the caller's thread instead of the
            // pool. shouldUseThread is set again on every init from the current type.
            if(posInfo.getPosType() == PosType.K205 ||
                    posInfo.getPosType() == PosType.M5 ||
                    posInfo.getPosType() == PosType.BC003){
                shouldUseThread = false;
            }else{
                shouldUseThread = true;
            }
            // Replaces any earlier controller, so calling init again discards the previous device
            // adapter.
            return init(context,posInfo,mPosListener);
        }
    }

    /**
     * 获取设备连接状态
     * @return
     */
    public boolean isConnected(){
        Log.d(TAG, "isConnected: ");
        if(mPosController == null){
            return false;
        }
        // Every call refreshes the cached flag that isDeviceConnected() and checkConnect read.
        isDeviceConnected = mPosController.isConnected();
        return isDeviceConnected;
    }

    /**
     * 判断是否初始化
     * @return
     */
    public boolean isPosInited(){
        Log.d(TAG, "isPosInited: ");
        // Only reports: posInfo and the listener that a caller set for the coming init are kept.
        if((posInfo == null) || (mPosListener == null) || (mPosController==null)){
            return false;
        }else{
            return true;
        }
    }

    /**
     * 重置设备参数
     */
    public void resetPosStatus(){
        Log.d(TAG, "resetPosStatus: ");
        // The controller, mPosType and the thread mode are kept, so isPosInited() reports false
        // until both are set again and init runs.
        posInfo = null;
        mPosListener = null;
    }

    /**
     * 开始搜索
     * @param context 上下文对象
     */
    public void matchScanPosByName(final Context context,final String deviceName){
        Log.d(TAG, "matchScanPosByName: "+deviceName);
        // Shared pattern for the forwarding methods: before init the call is dropped silently;
        // otherwise it is queued on mTaskPool and returns at once, or runs on the caller's thread
        // for the types chosen in init.
        if(mPosController == null){
            return;
        }
        if(shouldUseThread){
            mTaskPool.submit(new Runnable() {
                @Override
                public void run() {
                    mPosController.matchScanBtDeviceByName(context,deviceName);
                }
            });
        }else{
            mPosController.matchScanBtDeviceByName(context,deviceName);
        }
    }

    public void searchBtDevice(final Context context){
        Log.d(TAG, "searchBtDevice: ");
        if(mPosController == null){
            return;
        }
        if(shouldUseThread){
            mTaskPool.submit(new Runnable() {
                @Override
                public void run() {
                    mPosController.searchBtDevice(context);
                }
            });
        }else{
            mPosController.searchBtDevice(context);
        }

    }

    /**
     * 停止搜索
     */
    public void stopSearchDevice(){
        Log.d(TAG, "stopSearchDevice: ");
        if(mPosController == null){
            return;
        }
        if(shouldUseThread){
            mTaskPool.submit(new Runnable() {
                @Override
                public void run() {
                    mPosController.stopSearchDevice();
                }
            });
        }else{
            mPosController.stopSearchDevice();
        }

    }

    /**
     * 根据地址连接设备
     * @param address 设备MAC地址
     */
    public void connectDevice(final String address){
        Log.d(TAG, "connectDevice: "+address);
        if(mPosController == null){
            return;
        }
        if(shouldUseThread){
            mTaskPool.submit(new Runnable() {
                @Override
                public void run() {
                    mPosController.connectDevice(address);
                }
            });

        }else{
            mPosController.connectDevice(address);
        }
    }

    public void connectDevice(final BluetoothDevice device){
        Log.d(TAG, "connectDevice");
        if(mPosController == null){
            return;
        }
        if(shouldUseThread){
            mTaskPool.submit(new Runnable() {
                @Override
                public void run() {
                    mPosController.connectDevice(device);
                }
            });
        }else{
            mPosController.connectDevice(device);
        }
    }

    /**
     * 获取设备ID
     */
    public void getDeviceId(){
        Log.d(TAG, "getDeviceId");
        if(mPosController == null){
            return;
        }
        if(shouldUseThread){
            mTaskPool.submit(new Runnable() {
                @Override
                public void run() {
                    mPosController.getDeviceId();
                }
            });
        }else{
            mPosController.getDeviceId();
        }
    }

    /**
     * 更新所有密钥
     * @param desKey
     * @param pinKey
     * @param macKey
     * @return
     */
    public void updateWorkingKey(final String desKey, final String pinKey, final String macKey){
        Log.d(TAG, "updateWorkingKey: ");
        if(mPosController == null){
            return;
        }
        // The connection check runs on the caller's thread before anything is queued. With a
        // listener the call stops after onNotFoundDevice; with no listener it goes on to the
        // controller anyway.
        if(!mPosController.isConnected()){
            if(mPosListener != null){
                mPosListener.onNotFoundDevice();
                return;
            }
        }
        if(shouldUseThread){
            mTaskPool.submit(new Runnable() {
                @Override
                public void run() {
                    mPosController.updateWorkingKey(desKey,pinKey,macKey);
                }
            });
        }else{
            mPosController.updateWorkingKey(desKey,pinKey,macKey);
        }

    }

    /**
     * 刷卡
     * @return
     */
    public void swipeCard(final String amount){
        Log.d(TAG, "swipeCard: "+amount);
        if(mPosController == null){
            return;
        }
        // Same connection pre-check as updateWorkingKey, so a disconnected reader never receives
        // the amount while a listener is set.
        if(!mPosController.isConnected()){
            if(mPosListener != null){
                mPosListener.onNotFoundDevice();
                return;
            }
        }
        if(shouldUseThread){
            mTaskPool.submit(new Runnable() {
                @Override
                public void run() {
                    mPosController.swipeCard(amount);
                }
            });
        }else{
            mPosController.swipeCard(amount);
        }

    }

    /**
     * 取消交易
     */
    public void cancleTrans(){
        Log.d(TAG, "cancleTrans: ");
        if(mPosController == null){
            return;
        }
        if(shouldUseThread){
            mTaskPool.submit(new Runnable() {
                @Override
                public void run() {
                    mPosController.cancleTrans();
                }
            });
        }else{
            mPosController.cancleTrans();
        }
    }

    /**
     * 获取ic卡59域数据
     * @return
     */
    public String getTag59(){
        Log.d(TAG, "getTag59: ");
        if(mPosController==null){
            return null;
        }
        // Always runs on the caller's thread, whatever shouldUseThread says.
        return mPosController.getTag59();
    }

    /**
     * 计算mac值
     * @return
     */
    public String calMac(final Map<String,Object> map){
        // Built on the caller's thread before the task is queued, so the order, terminal number
        // and clock are read at call time. It may be null if the order or info is incomplete, and
        // null is then passed on.
        final String data = getMacMeta();
        Log.d(TAG, "calMac: "+data);
        if(mPosController==null){
            return null;
        }
        if(shouldUseThread){
            mTaskPool.submit(new Runnable() {
                @Override
                public void run() {
                    mPosController.calMacData(data,map);
                }
            });
        }else{
            mPosController.calMacData(data,map);
        }
        // Always null; the controller's MAC result is not returned through this method.
        return null;
    }

    /**
     * 加密Pin
     * @param pin
     * @return
     */
    public String encPin(final String pin, final Map<String,String> pinAreaInfoMap){
        Log.d(TAG, "encPin: ");
        if(mPosController==null){
            return null;
        }
        if(shouldUseThread){
            mTaskPool.submit(new Runnable() {
                @Override
                public void run() {
                    mPosController.encPin(pin,pinAreaInfoMap);
                }
            });
        }else{
            mPosController.encPin(pin,pinAreaInfoMap);
        }
        // Always null, the same as calMac.
        return null;
    }

    /**
     * 交易完成
     */
    public void notifyTransComplete(){
        Log.d(TAG, "notifyTransComplete: ");
        // Runs synchronously and is skipped silently when there is no controller or the device is
        // disconnected.
        if((mPosController != null) && (mPosController.isConnected())){
            mPosController.notifyTransComplete();
        }
    }

    /**
     * 获取设备锁pin
     */
    public void getBlockedPin(){
        Log.d(TAG, "getBlockedPin: ");
        if(mPosController == null){
            return;
        }
        if(shouldUseThread){
            mTaskPool.submit(new Runnable() {
                @Override
                public void run() {
                    mPosController.getBlockPin();
                }
            });
        }else{
            mPosController.getBlockPin();
        }
    }

    /**
     * 销毁SDK
     */
    public void destorySDK(){
        Log.d(TAG, "destorySDK: ");
        if(mPosController == null){
            return;
        }
        if(shouldUseThread){
            mTaskPool.submit(new Runnable() {
                @Override
                public void run() {
                    mPosController.destorySDK();
                }
            });
        }else{
            mPosController.destorySDK();
        }
    }

    /**
     *清除机具交易数据
     */
    public void cleanData(){
        // These are static fields, so the reset affects every user of PosConfig, including
        // getMacMeta's business-type choice.
        PosConfig.businessType = BusinessType.NONE;
        PosConfig.isScanTimeOut = false;
    }

    public String getMacMeta() {
        // Any missing order amount, transaction code, info or terminal number gives null instead
        // of a partial string.
        if ((posOrder == null) || posOrder.getAmount() == null ||
                posOrder.getTranCode() == null || posInfo == null || posInfo.getPosNo() == null) {
            return null;
        }
        //交易类型
        String type ;
        // Pads to an even length, for example a code of "123" becomes "0123".
        if (posOrder.getTranCode().length() % 2 != 0) {
            type = "0" + posOrder.getTranCode();
        } else {
            type = posOrder.getTranCode();
        }
        // The sequence number is the fixed value "000001" on every call.
        String TSEQNO = "000001";
        // 获取当前时间
        String time = DateUtils.getTime();
        String date =  DateUtils.getData("MMdd");
        //获取序列号
        String data6 = TSEQNO;
        if (data6.length() % 2 != 0) {
            data6 = "0" + data6;
        }
        String data7 = time;
        if (data7.length() % 2 != 0) {
            data7 = "0" + data7;
        }
        String data11 = date;
        if (data11.length() % 2 != 0) {
            data11 = "0" + data11;
        }
        // Skips the first two characters and writes each remaining char code in hex; for example
        // "AB1234" gives "31323334", two digits for each ASCII char.
        char[] charList = posInfo.getPosNo().toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 2; i < charList.length; i++) {
            int c = (int) charList[i];
            sb.append(Integer.toHexString(c));
        }
        String data42 = sb.toString().toUpperCase();
        //交易金额
        String ctxnat = posOrder.getAmount();
        // Converts yuan to twelve-digit fen, for example "12.34" becomes "000000001234".
        ctxnat = formatAmount2FenBeforeZero(ctxnat);
        String allStr = "";
        // A balance query leaves the amount out; every other business type puts it between the
        // type and the sequence number.
        if(PosConfig.businessType == BusinessType.BALANCE_QUERY){
            allStr = type + data6 + data7 + data11 + data42;
        }else{
            allStr = type + ctxnat + data6 + data7 + data11 + data42;
        }
        return macMetaLengthSupply(allStr);
    }


    /**
     * 初始化方法
     *
     * Initialization method
     *
     * @param context 上下文环境
     * @param posInfo PosInfo类，包含pos设备所需常用信
     * @param posListener 交易回调
     * @return 是初始化成功
     */
    private boolean init(Context context,PosInfo posInfo,IPosCommonListener posListener){
        mPosController= PosAdapterFactory.createPosAdapter(posInfo.getPosType());
        // Each init turns connection polling off until setShouldCheckConnectStatus(true) is
        // called.
        shouldCheckConnectStatus = false;
        return mPosController.initPos(context,posInfo,posListener);
    }

    /**
     * 长度补齐
     *
     * @param str
     * @return
     */
    public String macMetaLengthSupply(String str) {
        // Right-pads with '0' to 64 characters; longer strings come back unchanged, never
        // truncated.
        if (str.length() < 64) {
            int length = 64 - str.length();
            for (int i = 0; i < length; i++) {
                str += "0";
            }
        }
        return str;
    }

    /**
     * 设置额外参数
     * @param map
     */
    public void setExtraInfo(Map<String,String> map){
        // Precondition: init must have created the controller first. This call and doExtraAction
        // run on the caller's thread.
        mPosController.setExtraInfo(map);
    }

    /**
     * 执行额外参数
     * @param type 根据不同Pos分配的Type类型
     * @param map 传入的额外参数
     */
    public void doExtraAction(int type, Map<String,String> map){
        mPosController.doExtraAction(type,map);
    }

    public void setPosBussinessType(BusinessType type){
        // Written to global state that getMacMeta reads when it chooses the field layout.
        PosConfig.businessType = type;
    }

    public boolean isDeviceConnected() {
        return isDeviceConnected;
    }

    public void setDeviceConnected(boolean deviceConnected) {
        isDeviceConnected = deviceConnected;
    }

    public boolean isOnlyGetDeviceId() {
        return isOnlyGetDeviceId;
    }

    public void setOnlyGetDeviceId(boolean onlyGetDeviceId) {
        isOnlyGetDeviceId = onlyGetDeviceId;
    }

    public PosInfo getPosInfo() {
        return posInfo;
    }


    public PosOrder getPosOrder(){
        return  posOrder;
    }

    public boolean isShouldCheckConnectStatus() {
        return shouldCheckConnectStatus;
    }

    public void setShouldCheckConnectStatus(boolean shouldCheckConnectStatus) {
        this.shouldCheckConnectStatus = shouldCheckConnectStatus;
    }

    /**
     * 金额转换为分
     * @param amount
     * @return
     */
    private String formatAmount2Fen(String amount) {
        // A blank or null amount gives "0".
        if (amount == null || amount.trim().equals("")) {
            return "0";
        } else {
            // intValue drops the fraction and keeps only the low 32 bits, so "12.345" gives 1234,
            // and values beyond the int range wrap. A non-numeric string throws
            // NumberFormatException.
            BigDecimal des = new BigDecimal(amount);
            BigDecimal multiplier = new BigDecimal(100);
            des = des.multiply(multiplier);
            return des.intValue() + "";
        }
    }

    private String formatAmount2FenBeforeZero(String amount) {
        if (amount == null || amount.trim().equals("")) {
            return "0";
        } else {
            int value = Integer.parseInt(formatAmount2Fen(amount));
            // Zero-pads to 12 digits, for example 1234 becomes "000000001234". The blank case
            // above returns a one-character "0" without padding.
            return String.format("%012d", value);
        }
    }

    public void checkConnect(Handler handler) {
        if (handler == null) {
            return;
        }
        // Sends 0 at once when polling is turned off or the cached flag already says disconnected,
        // so the handler gets exactly one message on every path.
        if (!shouldCheckConnectStatus || !isDeviceConnected) {
            handler.sendEmptyMessage(0);
            return;
        }
        loopCheck(handler);
    }

    /**
     * Refreshes isDeviceConnected from the controller up to 5 times, 2 s apart (about 10 s in all). Sends 0 as
     * soon as it sees false, otherwise 1 after the last wait. An interrupt only ends the current
     * wait; polling goes on.
     */
    private void loopCheck(final Handler handler) {
        // Runs on its own thread, so its sleeps never hold one of mTaskPool's three workers; the
        // result goes to the thread that owns the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 5; i++) {
                    if (!isConnected()) {
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

}
