/*
 * Keeps one shared reader controller that sends queued commands to a connected card reader and
 * routes each reply back to the command that asked for it. Each execCommand call appends to
 * commandPack and posts one task to a single-thread executor. That task sends the queue head
 * through exchangeData and blocks on a latch until a reply, error or timeout callback releases it.
 * Replies end in a two-byte status word: 9000 hands the rest to the command to parse, and any
 * other value goes to its error listener with text from errCodeDictionary. openDeviceSync must
 * succeed before commands run, because the exchange uses the manager it stores.
 */
package com.fennevia.xms.mpos.reader.basic;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltalor.het.api.BluetoothLog;
import com.teltalor.het.api.DownloadCallback;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.comm.api.DeviceInfo;
import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommandMachine {
    /**
     * Shared instance returned by shareInstance; closeDevice sets it back to null, so the next
     * shareInstance call builds a new controller.
     */
    public static CommandMachine mCommandMachine = null;
    private CommunicationManagerBase mCommunicationManagerBase = null;
    /**
     * Pending commands; index 0 is the one in flight. A reply or error removes it, while a
     * timeout, a link loss or an interrupted wait clears the whole queue.
     */
    public ArrayList<BaseCommandCell> commandPack = null;
    private Context mContext;
    /**
     * A single worker thread makes exchanges run one at a time in queue order. execCommand
     * replaces it after cancelCommand, disconnectLink or closeDevice has shut it down.
     */
    private  ExecutorService pool;

    //日志控制，默认为false
    private  boolean logCtrl = false;

    /**
     * Maps progress codes from the reader to prompt text. Keys are the upper-case hex of the
     * progress bytes.
     */
    private Dictionary<String, String> mapDictionary = null;
    /**
     * Maps the two-byte status word of a failed reply, as hex, to its message. A code with no
     * entry yields null.
     */
    private Dictionary<String, String> errCodeDictionary = null;

    /**
     * 获取CommandMachine 实例
     *
     * @param context 请务必将getApplicationContext()传入该接口
     * @return 返回该CommandMachine 实例
     */
    public synchronized static CommandMachine shareInstance(Context context) {
        // Calls are synchronized, so concurrent first calls still share one instance. If the
        // constructor throws, null is returned and the next call tries again.
        if (mCommandMachine != null) {
            return mCommandMachine;
        }

        try {
            mCommandMachine = new CommandMachine(context);
        } catch (Exception e) {
            mCommandMachine = null;
        }

        return mCommandMachine;
    }

    public CommandMachine(Context context) {
        mContext = context;

        // Starts with library and Bluetooth logging off, matching the default of logCtrl;
        // setLogCtrl switches both together.
        CommunicationManagerBase.getLogCtrl().setDebugLevel(0);
        BluetoothLog.setBluetoothLog(false);

        commandPack = new ArrayList<BaseCommandCell>();
        mapDictionary = new Hashtable<String, String>();
        mapDictionary.put("FFFF", "终端应答数据过短");
        mapDictionary.put("CE01", "请刷卡");
        mapDictionary.put("CE02", "请确认卡号");
        mapDictionary.put("CE03", "请输入密码");
        mapDictionary.put("CE04", "不支持的指令");
        mapDictionary.put("CE05", "非法参数");
        mapDictionary.put("CE06", "Data域内容有误");
        mapDictionary.put("CE07", "Le不为0");
        mapDictionary.put("CE08", "用户操作超时");
        mapDictionary.put("CE09", "用户取消操作");
        mapDictionary.put("CE0A", "请重刷");
        mapDictionary.put("CE10", "请插卡");
        mapDictionary.put("CE11", "请刷卡或插入IC卡");
        mapDictionary.put("CE12", "请插入IC卡");
        mapDictionary.put("CE13", "请刷卡或插入IC卡,设备电量低,请及时充电!");

        errCodeDictionary = new Hashtable<String, String>();
        errCodeDictionary.put("8E00", "读卡器错误");
        errCodeDictionary.put("8E01", "指令长度小于7");
        errCodeDictionary.put("8E02", "数据域和Lc不相符");
        errCodeDictionary.put("8E03", "不支持的指令");
        errCodeDictionary.put("8E04", "非法参数");
        errCodeDictionary.put("8E05", "Data域内容有误");
        errCodeDictionary.put("8E06", "Le不为0");
        errCodeDictionary.put("8E10", "用户操作超时");
        errCodeDictionary.put("8E11", "用户取消操作");
        errCodeDictionary.put("8E12", "APP取消操作");
        errCodeDictionary.put("8E13", "不支持的功能");
        errCodeDictionary.put("8E20", "文件系统出错");
        errCodeDictionary.put("8E21", "存取记录超限");
        errCodeDictionary.put("8E22", "不存在该文件(记录、流水)");
        errCodeDictionary.put("8E23", "存储满");
        errCodeDictionary.put("8E30", "打印机出错");
        errCodeDictionary.put("8E31", "打印机缺纸");
        errCodeDictionary.put("8E40", "磁条卡数据有误");
        errCodeDictionary.put("8E50", "卡片不在位");
        errCodeDictionary.put("8E51", "卡片上电失败");
        errCodeDictionary.put("8E52", "卡片下电失败");
        errCodeDictionary.put("8E53", "卡片未上电");
        errCodeDictionary.put("CA01", "密码键盘出错");
        errCodeDictionary.put("CA02", "密钥校验错");
        errCodeDictionary.put("CA03", "下装密钥失败");
        errCodeDictionary.put("CA04", "密钥不存在");
        errCodeDictionary.put("CA03", "下装密钥失败");
        errCodeDictionary.put("C100", "必须的EMV数据缺失");
        errCodeDictionary.put("CA05", "DOL数据未配置");
        errCodeDictionary.put("CA20", "EMV数据元非法");
        errCodeDictionary.put("C101", "EMV存储满");
        errCodeDictionary.put("C102", "无AID参数");
        errCodeDictionary.put("C103", "无匹配的卡片应用");
        errCodeDictionary.put("C105", "DOL未配置");
        pool = Executors.newSingleThreadExecutor();//新建一个单一的线程池，只执行一个线程，如果这个线程有异常结束，会创建一个新的来替代他。
    }

    private void logD(String infor) {
        if (logCtrl != true)
            return;
        Log.d(this.getClass().getSimpleName(), infor);
    }


    /**
     * 设置日志开关，默认为false
     *
     * @param debug 是否打开日志
     */
    public void setLogCtrl(boolean debug) {
        logCtrl = debug;
        if (debug) {
            CommunicationManagerBase.getLogCtrl().setDebugLevel(-1);
            BluetoothLog.setBluetoothLog(true);
        } else {
            CommunicationManagerBase.getLogCtrl().setDebugLevel(0);
            BluetoothLog.setBluetoothLog(false);
        }
    }

    /**
     * 停止搜索设备
     */
    public synchronized void stopSearchDev() {

        CommunicationManagerBase.stopSearchDevices();
    }

    /**
     * 开始搜索设备
     *
     * @param listener          设备搜索监听接口
     * @param includeOtherClass 是否包含其他类型的设备。
     * @param withPrePairDev    是否返回配对设备
     * @param milisecTimeOut    超时时间
     */
    public synchronized void startSearchDev(CommunicationManagerBase.DeviceSearchListener listener, boolean includeOtherClass,
                                            boolean withPrePairDev, long milisecTimeOut) {
        CommunicationManagerBase.searchDevices(listener, includeOtherClass, withPrePairDev, milisecTimeOut, mContext);
    }

    /**
     * 中断连接过程
     */
    public void breakOpenProcess() {
        if (mCommunicationManagerBase != null) {
            mCommunicationManagerBase.breakOpenProcess();
        }
    }

    /*****
     * 同步—打开设备
     *
     * @param info 传入设备信息
     * @return 成功返回true
     */
    public boolean openDeviceSync(DeviceInfo info) {

        // The manager is chosen by the device's channel and kept in the field that every later
        // exchange, download and close uses.
        mCommunicationManagerBase = CommunicationManagerBase.getInstance(info.getDevChannel(), mContext);
        int ret = mCommunicationManagerBase.openDevice(info.getIdentifier(), null,
                CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
        // Only a return of 0 from openDevice counts as opened; any other code gives false.
        if (ret == 0) {
            return true;
        }
        return false;
    }

    /**
     * 固件升级接口
     *
     * @param filepath 固件路径
     * @param mListen  固件升级传输监听接口
     */
    public void updateFirmware(String filepath, DownloadCallback mListen) {
        // Without an open, connected link the download is not attempted and the callback gets -1
        // at once.
        if (mCommunicationManagerBase != null && true == mCommunicationManagerBase.isConnected()) {
            mCommunicationManagerBase.downLoad(filepath, mListen);
        } else {
            mListen.onDownloadError(-1);
        }
    }

    public void cancelCommand() {
        if (mCommunicationManagerBase != null && true == mCommunicationManagerBase.isConnected()) {
            // shutdownNow interrupts the worker waiting on its latch. The worker then cancels the
            // exchange, reports 36370 to the command and clears the queue. Nothing happens when no
            // link is connected.
            pool.shutdownNow();
        }

    }

    /**
     * 获取设备连接状态
     *
     * @return true 或 false
     */
    public boolean isConnected() {
        if (mCommunicationManagerBase == null) {
            return false;
        }
        return mCommunicationManagerBase.isConnected();
    }

    /**
     * 关闭设备
     */
    public void closeDevice() {
        // The shared instance is dropped even when no device was opened. With a manager present,
        // the queue and dictionaries are nulled too, so callers should obtain a fresh instance
        // through shareInstance afterwards.
        mCommandMachine = null;
        if (mCommunicationManagerBase == null) {
            return;
        }
        mCommunicationManagerBase.closeDevice();
        mCommunicationManagerBase.closeResource();
        mCommunicationManagerBase = null;
        mapDictionary = null;
        errCodeDictionary = null;
        commandPack = null;
        pool.shutdownNow();
    }

    /**
     * Unlike closeDevice, this keeps the queue, dictionaries and shared instance, so the same
     * object can reopen a device and go on.
     */
    public void disconnectLink() {
        if (mCommunicationManagerBase != null) {
            mCommunicationManagerBase.closeDevice();
        }
        pool.shutdownNow();
    }


    /**
     * 执行指令
     *
     * @param command 指令数据对象
     */
    public void execCommand(BaseCommandCell command) {

        if (commandPack == null) {
            logD("commandPack == null");
        }
        // Each call queues one command and one task, so three calls give three tasks. Each task
        // serves whatever command is at the head when it runs.
        commandPack.add(command);
        logD("ADD new Command to list= " + command.getClass().getName());
        //开一个线程去真正执行业务
        if (pool.isShutdown()) {
            pool= Executors.newSingleThreadExecutor();
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                exchangceDataWithMpos();
            }
        });
    }

    /**
     * Runs on the worker thread and handles exactly one exchange per call. It returns only after a
     * callback releases the latch or the wait is interrupted.
     */
    private void exchangceDataWithMpos() {
        // A timeout or a lost link clears the queue, leaving the tasks of the commands it held
        // with nothing to run.
        if (commandPack.isEmpty()) {
            logD("commandPack is empty");
            return;
        }
        // The command sent is the queue head, not necessarily the one whose execCommand posted
        // this task.
        BaseCommandCell command = commandPack.get(0);
        logD("Run Command = " + command.getClass().getName());
        byte[] mDataToBeSend = command.toBytes();
        int communicationTimeOut = command.communicationTimeOut;
        logD("Send data = " + StringUtil.byte2HexStr(mDataToBeSend));
        // exchangeData takes a list of boxed bytes, so the encoded command is copied element by
        // element.
        List<Byte> lst = new ArrayList<Byte>();
        for (int i = 0; i < mDataToBeSend.length; i++) {
            lst.add(mDataToBeSend[i]);
        }
        // Only the terminating callbacks count this down: timeout, reply, link loss and ordinary
        // errors. Progress and send-OK leave the worker waiting.
        final CountDownLatch startSignal = new CountDownLatch(1);

        if (mCommunicationManagerBase.exchangeData(lst, communicationTimeOut, new CommunicationCallBack() {

            @Override
            public void onTimeout() {
                logD("onTimeout");
                if (commandPack.isEmpty()) {
                    logD("commandPack is empty");
                    return;
                }
                // The head must receive its -1 timeout report before the clear, because
                // processOnTimeOut reads commandPack.get(0).
                processOnTimeOut();
                commandPack.clear();//超时后手动清除commandPack队列的数据
                startSignal.countDown();

            }

            @Override
            public void onSendOK() {
                logD("onSendOK");
            }

            @Override
            public void onReceive(byte[] receiveData) {
                String resp = StringUtil.byte2HexStr(receiveData);
                logD("Rev data = " + resp);
                // A reply whose last two bytes are 8E12 is dropped without callback or countdown,
                // so the worker keeps waiting. This covers replies as short as the status word
                // alone.
                if (resp.length() >= 4 && resp.substring(resp.length() - 4).equalsIgnoreCase("8E12")) {
                    logD("Rev 8E12 cancel return");
                    return;
                }
                if (commandPack.isEmpty()) {
                    logD("commandPack is empty");
                    return;
                }
                // The reply is handled before the head is removed because processOnRecceive reads
                // commandPack.get(0). Only then is the worker released for the next task.
                processOnRecceive(receiveData);
                commandPack.remove(0);
                startSignal.countDown();

            }

            @Override
            public void onProgress(byte[] progressData) {
                String progressInfor = StringUtil.byte2HexStr(progressData);
                logD("on progress data = " + progressInfor);
                if (commandPack.isEmpty()) {
                    logD("commandPack is empty");
                    return;
                }
                processOnProgress(progressData);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                logD("onError" + errorCode);
                // Codes 20 and 21 are treated as the link closing. An intent with deviceState
                // "close" is broadcast, the worker is released and the queue cleared, and the
                // command's own listener is not called.
                if ((errorCode == 20) || (errorCode == 21)) {
                    Intent i = new Intent();
                    i.setAction("com.xms.wellpay.bleBroadcast");
                    i.putExtra("deviceState", "close");
                    mContext.sendBroadcast(i);
                    startSignal.countDown();
                    commandPack.clear();
                    return;
                }

                if (commandPack.isEmpty()) {
                    logD("commandPack is empty");
                    return;
                }

                //错误码12、13不回调，也不结束等待
                if ((errorCode == 12)||(errorCode == 13)) {
                    // Returning here also skips the countdown, so the exchange keeps waiting for a
                    // later callback.
                    return;
                }
                processOnError(errorCode, errorMsg);
                commandPack.remove(0);
                startSignal.countDown();
            }
        }) != 0) {
            // A nonzero return means the data was not sent. The command gets -2 and is removed
            // from the queue, and no wait takes place.
            command.onErrorListener.onError(-2, "发送数据失败");
            commandPack.remove(command);
            return;
        }

        try {
            // Blocking here keeps the next queued task from sending until this exchange has ended.
            startSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            //线程被中断时取消数据交换并清空队列
            if (mCommunicationManagerBase != null) {
                mCommunicationManagerBase.cancelExchange();
                // 36370 is 0x8E12 (0x8E × 256 + 0x12 = 36352 + 18), so the code matches the
                // message looked up for "8E12".
                command.onErrorListener.onError(36370, errCodeDictionary.get("8E12"));
                commandPack.clear();
            }
        }

        logD("Out Exchange Data with POS");
    }

    private void processOnRecceive(byte[] response) {
        String resp = StringUtil.byte2HexStr(response);
        BaseCommandCell command = commandPack.get(0);
        // A reply shorter than two bytes cannot hold a status word, so it is reported as 0xFFFF
        // with the text stored under "FFFF".
        if (response.length < 2) {
            command.onErrorListener.onError(0xFFFF, mapDictionary.get("FFFF"));
            return;
        }
        // Two hex characters per byte, so the last four characters are the final two bytes.
        String flag = resp.substring(resp.length() - 4, resp.length());
        if (!flag.equalsIgnoreCase("9000")) {
            // Builds the status word big-endian from the last two bytes. For example, 0x8E and
            // 0x10 give 0x8E × 256 + 0x10 = 36368, with the text from key "8E10".
            int errorCode = ((0x00FF & response[response.length - 2]) << 8) + (0x00FF & response[response.length - 1]);
            command.onErrorListener.onError(errorCode, errCodeDictionary.get(flag));
            return;
        }

        // Strips the status word before parsing; a 5-byte reply ending in 90 00 leaves a 3-byte
        // payload.
        byte[] resp_success = new byte[response.length - 2];
        System.arraycopy(response, 0, resp_success, 0, response.length - 2);

        command.setRespRawData(resp_success);
        command.excuteParseRespData();
    }

    private void processOnTimeOut() {
        BaseCommandCell command = commandPack.get(0);
        if (command.onErrorListener != null) {
            command.onErrorListener.onError(-1, "终端应答数据超时");
        }
    }

    private void processOnError(int errorCode, String errorMsg) {
        BaseCommandCell command = commandPack.get(0);
        if (command.onErrorListener != null) {
            command.onErrorListener.onError(errorCode, errorMsg);
        }
    }

    public void processOnProgress(byte[] progress_bytes) {
        String progressBehavior = StringUtil.byte2HexStr(progress_bytes).toUpperCase();
        BaseCommandCell command = commandPack.get(0);
        // Bytes CE 01 become "CE01" and pass that entry's prompt to the command. A code missing
        // from mapDictionary passes null.
        command.processProgressMessage(mapDictionary.get(progressBehavior));
    }

}
