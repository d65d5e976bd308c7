package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

/**
 * Bluetooth link manager. Outgoing frames go through exchangeData, and incoming frames, link loss
 * and timeouts arrive as messages on one control thread. That thread runs a state machine keyed on
 * the device state: 0 disconnected, 1 setting up the connection, 2 connected, 3 sending, 4
 * receiving, 5 cancelling, 6 shutting down.
 */
@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {

    private static final String TAG = "BluetoothCommManager";
    private static final byte STX = 0x02;

    //下载文件
    private boolean downloadFlag;	//下载标识
    private byte[] downloadRcvData;//下载时收到的数据
    /**
     * Only when true does an ACK during a download wake the download loop. When false, the loop
     * waits for the reply data frame instead.
     */
    private boolean downloadSendFramFlag; //下载时收到ACK后是否唤醒下载流程
    private ConditionVariable mDownLoadCondition;

    private int downloadRcvLen;//下载时收数据的长度

    private int frameNumber;
    private DownloadCallback dlCallback;

    /**
     * Static, so the registered state is shared by every instance, like mContext.
     */
    private static boolean ConnectStateReceiverRegistered = false;
    private static Context mContext;

    //与设备通信的线程与锁
    private static Handler mCtrlHandler = null;//控制线程的handler
    private CtrlThread mCtrlThread = null;//控制线程
    private UnpackDataThread mUnpackDataThread = null;//解包线程
    private Handler mUnpackDataHandler = null;
    private ExchangeThread mExchangeThread;//发送与接收线程
    private SetupConnectionThread mSetupConnectionThread;//建立连接线程

    private Lock mSendingLock = null;//发送锁，控制线程在同一时间只能处理一个消息

    //解包状态
    private enum UnpackState {
        /**
         * Parser states in the order the frame fields arrive. Frame number and length take two
         * bytes each, high byte first, which gives the 16-bit frame numbers that wrap at 65536
         * below.
         */
        STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
    }

    private UnpackState curUnpackState = UnpackState.STX;//当前解包状态

    private ArrayList<Byte> rawDataList = new ArrayList<Byte>();//收到的完整数据
    private ArrayList<Byte> dataList = new ArrayList<Byte>();//收到的一帧的有效数据
    private CommFrame commFrame = null;//一帧数据的有关信息
    private byte calcLRC = 0;//解包时计算的LRC

    private boolean mOpenState = false;//标记是否已经打开设备
    private int repeatCount = 0;//标示重复发送次数，发送失败了重复3次
    private int repeatCount_wrongACK = 0;//ACK的帧号不对时的重发次数
    /**
     * Counts failed cancels across the frame and timeout branches; the third failure gives up.
     */
    private int mCancelCount = 0;
    /**
     * Counts failed shutdowns; the third failure releases the shutdown waiter.
     */
    private int mShutDownCount = 0;

    //连接相关的变量
    private boolean mSendingState = false;//发送状态
    private boolean mSetupConnectionSuccess = false;//ConnectThread连接中间结果
    private ConditionVariable mSetupConnectionCondition = null;//ConnectThread使用
    private ConditionVariable mSendFrameBlockConditione = null;//控制块以帧为单位发送
    private ConditionVariable mShutDownCondition = null;//用于在shutdown命令当中处理块发送的时候

    private long mAckTimeout = 1000L;//等待ACK的超时时间（毫秒）
    private CommData commdata = null;//最近发送的数据，用于重发
    /**
     * Both start above 65535, outside the 16-bit frame number range used by the wrap logic. The
     * first data frame received therefore can never equal mRcvDataFrameNumLast and be dropped as a
     * repeat.
     */
    private int mRcvDataFrameNumNow = 75536;
    private int mRcvDataFrameNumLast = 75536;
    private HandlerThread broadcastThreadConnect = null;//广播接收所在的线程
    private Timer mWaitAckTimeoutTimer = null;
    private Timer mWaitDataTimeoutTimer = null;

    private long mTransferTimeStart = 0L;

    private String identifiers = null;//重连时使用的设备标识
    private boolean reconnected = false;//标示是否已经重连成功

    private int commMode = -1;//标示通信方式（0：主从，1：双工）

    /**
     * Resends after a reconnect. At 1, the next timeout gives up and drops the link.
     */
    private int reconnectSendRepeatCount = 0;//重连后重发的次数
    /**
     * True while a master-slave request waits for its reply. Data and progress are delivered only
     * then, and data delivery clears it.
     */
    private boolean isExchanging = false;

    private CommunicationCallBack mCallback = null;

    private boolean lrcError = false;
    /**
     * Set while a connected device starts sending on its own; the first frame received afterwards
     * clears it.
     */
    private boolean lastStateIsConnected = false;//判断上一个状态是否是STATE_CONNECTED
    /**
     * State recorded when the link dropped, used afterwards to choose between reconnecting and
     * closing.
     */
    private int mDeviceState_temp = -1;//用于判断现在的设备状态因为reconnect动作而改变的问题
    /**
     * Held by both the disconnect handling and the timeout reconnect so that only one
     * close-and-reopen runs at a time.
     */
    private Object reconnectObjectLock = new Object();
    /**
     * Guards the frame parser fields; the format-error reset takes it around curUnpackState, the
     * lists, commFrame and calcLRC.
     */
    private Object unpackObjectLock_data = new Object();

    private enum ProgressState {
        NOTSTART, START, FINISHED
    }

    private enum DownloadState {
        DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
    }

    private DownloadState mDownloadState;

    /**********************************start of ctrl thread******************************************************************************/
    private class CtrlThread extends Thread {
        /**
         * Control thread. It owns the static mCtrlHandler, and every reaction to frames, timeouts
         * and link loss happens on it, one message at a time.
         */
        @Override
        public void run() {

            // Looper.prepare must come before the Handler is built, because the no-argument
            // constructor binds to the current thread's looper.
            Looper.prepare();
            mCtrlHandler = new Handler() {

                // arg1 selects the event. 0 is a complete frame with its CommData in obj, and 20
                // is a lost Bluetooth link. Any other value is an error or timeout code: 5 ack
                // timeout, 7 frame format error, 14 wait-for-data timeout.
                @Override
                public void handleMessage(Message msg) {
                    //消息进入队列后设备状态可能已经改变，因此处理消息前先判断设备的状态
                    BluetoothLog.e(TAG, "CtrlThread handleMessage result:" + msg.arg1);
                    // Every path through this handler must release mSendingLock exactly once.
                    // Several paths release it early so that condition variables are opened and
                    // callbacks are started outside the lock.
                    mSendingLock.lock();
                    BluetoothLog.e(TAG, "CtrlThread  lock 1");

                    if (msg.arg1 == 0) {//收到一帧完整数据
                        CommData recvCommData = (CommData) msg.obj;

                        if (recvCommData == null) {
                            BluetoothLog.e(TAG, "recvCommData==null");
                        }

                        BluetoothLog.e(TAG, "Device state:" + getDeviceState());
                        // Frame types seen here: 65 ACK, 78 NAK, 68 data, 77 progress message, 80
                        // parameter, 67 cancel, 83 shutdown. States 0 to 2 do not handle frames,
                        // except the LRC NAK sent from the error branch in state 2.
                        switch (getDeviceState()) {
                            case 0:
                                mSendingLock.unlock();
                                break;
                            case 1:
                                mSendingLock.unlock();
                                break;
                            case 2:
                                mSendingLock.unlock();
                                break;
                            case 3: {// 发送中：判定接收到的数据类型：ACK，NAK，DATA
                                // In duplex mode the peer may send data while our own frame is
                                // still unacknowledged. The data is ACKed and delivered, and the
                                // state stays at sending. In master-slave mode data in this state
                                // falls to the branch below and is not delivered.
                                if (commMode == 1 && recvCommData.getType() == 68) {
                                    BluetoothLog.w(TAG, "in state_sending--MODE_DUPLEX--receive data");
                                    mRcvDataFrameNumNow = recvCommData.getFrameNum();
                                    BluetoothLog.w(TAG, "recvData framNum=" + mRcvDataFrameNumNow);

                                    //先响应对方，再提交对方数据
                                    final byte[] rawbytes = new byte[recvCommData.getData().size()];
                                    for (int i = 0; i < recvCommData.getData().size(); i++) {
                                        rawbytes[i] = recvCommData.getData().get(i);
                                    }

                                    // ACK and NAK frames carry no payload, only a type and a frame
                                    // number.
                                    CommData ackData = new CommData((byte) 65, null);
                                    final int orignNum = FrameUtil.getSendFrameNumber();
                                    // Our ACK carries the received frame number plus 1, the same
                                    // rule used to match the peer's ACKs. The send counter is
                                    // borrowed for this one frame and restored right after, so the
                                    // counter-minus-8 arithmetic for our own pending data frame
                                    // still holds.
                                    FrameUtil.setSendFrameNumber((short) (mRcvDataFrameNumNow + 1));//设置发送帧号为rcvFrameNum+1
                                    exchangeData(ackData);
                                    //将发送号恢复到原值
                                    FrameUtil.setSendFrameNumber((short) (orignNum));
                                    // A repeated frame number means the peer resent a frame we
                                    // already delivered. It was ACKed again above so the peer can
                                    // stop resending, but it is not handed to the callback a
                                    // second time.
                                    if (mRcvDataFrameNumNow == mRcvDataFrameNumLast) {
                                        BluetoothLog.w(TAG, "in state_sending--MODE_DUPLEX-received same fram,but we have received it last time,abandon it now");
                                    } else {
                                        mRcvDataFrameNumLast = mRcvDataFrameNumNow;

                                        // Callbacks run on a new thread each time, so slow or
                                        // blocking user code cannot stall the control looper or
                                        // run under mSendingLock.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (mCallback != null) {
                                                    mCallback.onReceive(rawbytes);
                                                }
                                            }
                                        }.start();
                                    }

                                    mSendingLock.unlock();
                                    break;
                                }

                                if (recvCommData.getType() == 65) {//收到的是ACK

                                    BluetoothLog.w(TAG, "received ACK:FrameNum=" + recvCommData.getFrameNum() + ",last send data framNUM=" + (FrameUtil.getSendFrameNumber() - 8));

                                    boolean ackMatched;
                                    // The send counter sits 8 past the number of the data frame
                                    // still waiting for its ACK, and that ACK must carry the
                                    // frame's number plus 1. When the counter is 0 to 7 the
                                    // subtraction wraps through 65536. A counter of 3 means the
                                    // last data frame was 65531, so the ACK must be 65532. A
                                    // counter of 7 means the last frame was 65535, and its ACK
                                    // wraps to 0.
                                    if (FrameUtil.getSendFrameNumber() >= 0 && FrameUtil.getSendFrameNumber() <= 7) {//发送号在一轮回的最前边
                                        int lastSendDataNUM = FrameUtil.getSendFrameNumber() + 65536 - 8;
                                        if ((recvCommData.getFrameNum() == 0) && (lastSendDataNUM == 65535)) {
                                            ackMatched = true;
                                        } else if (recvCommData.getFrameNum() == lastSendDataNUM + 1) {
                                            ackMatched = true;//ACK的帧号是最后发送帧号加1
                                        } else {
                                            ackMatched = false;
                                        }
                                    } else if (recvCommData.getFrameNum() == FrameUtil.getSendFrameNumber() - 8 + 1) {
                                        ackMatched = true;
                                    } else {
                                        ackMatched = false;
                                    }

                                    if (ackMatched) {//响应帧符合预期

                                        repeatCount = 0;
                                        repeatCount_wrongACK = 0;
                                        mSendingState = false;

                                        // An ACK moves the state to receiving: the frame is
                                        // delivered and the peer's reply data is now expected.
                                        setDeviceState(4);//收到对方设备的响应，可认为发送成功了

                                        BluetoothLog.w(TAG, "time of from send to received ack =" + (System.currentTimeMillis() - mTransferTimeStart));

                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }

                                        BluetoothLog.w(TAG, "send open 2");
                                        // Releases the sender that waits for each frame to be
                                        // acknowledged before sending the next one.
                                        mSendFrameBlockConditione.open();
                                        reconnected = false;
                                        repeatCount = 0;
                                        reconnectSendRepeatCount = 0;

                                        if (downloadFlag == true) {
                                            mDownloadState = DownloadState.DOWNLOAD_SEND_OK;
                                            // In a download, the loop is woken here only when
                                            // downloadSendFramFlag is set. Otherwise it keeps
                                            // waiting until the reply data frame opens the
                                            // condition with DOWNLOAD_RECEIVE.
                                            if (downloadSendFramFlag) {
                                                mDownLoadCondition.open();
                                                BluetoothLog.w(TAG, "mDownLoadCondition open--0");
                                            }
                                        } else {
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (mCallback != null) {
                                                        mCallback.onSendOK();
                                                    }
                                                }
                                            }.start();
                                        }

                                    } else {//响应帧不符合预期

                                        // A wrongly numbered ACK gets its own budget of 3 resends,
                                        // counted in repeatCount_wrongACK and kept apart from the
                                        // NAK and timeout counter. After that the send fails with
                                        // error 8, or download error -8.
                                        if (repeatCount_wrongACK < 3) {
                                            BluetoothLog.e(TAG, "received wrong ACK, resend data");
                                            final int savedframeN = FrameUtil.getSendFrameNumber();
                                            // Rewinding the counter by 8 sends the stored frame
                                            // again under the number it first went out with, so
                                            // the next ACK is still checked against it. The saved
                                            // counter is restored right after the send.
                                            FrameUtil.setSendFrameNumber((short) (savedframeN - 8));
                                            BluetoothLog.e(TAG, "resend data framNumber=" + FrameUtil.getSendFrameNumber());
                                            if (mWaitAckTimeoutTimer != null) {
                                                mWaitAckTimeoutTimer.cancel();
                                                mWaitAckTimeoutTimer = null;
                                            }
                                            // A cancelled Timer cannot schedule again, so each
                                            // resend gets a new one. The timer is armed before the
                                            // send so the resend itself is covered by the ack
                                            // wait.
                                            mWaitAckTimeoutTimer = new Timer();
                                            mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                            exchangeData(commdata);
                                            FrameUtil.setSendFrameNumber((short) savedframeN);
                                            repeatCount_wrongACK++;
                                        } else {
                                            repeatCount_wrongACK = 0;
                                            resetSendVar();
                                            BluetoothLog.w(TAG, "STATE_SEND - Recv wrong ACK SendData Times too many!- stopResolve");
                                            BluetoothLog.w(TAG, "send open 9");
                                            mSendFrameBlockConditione.open();
                                            if (mWaitAckTimeoutTimer != null) {
                                                mWaitAckTimeoutTimer.cancel();
                                                mWaitAckTimeoutTimer = null;
                                            }

                                            if (downloadFlag == true) {
                                                mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                                mDownLoadCondition.open();
                                                BluetoothLog.w(TAG, "mDownLoadCondition open--1");
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        if (dlCallback != null) {
                                                            dlCallback.onDownloadError(-8);
                                                        }
                                                    }
                                                }.start();
                                            } else {
                                                if (isExchanging) {
                                                    isExchanging = false;
                                                }

                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        if (mCallback != null) {
                                                            mCallback.onError(8, "Sending StateUnknown Error, call closeResource and open device again.");
                                                        }
                                                    }
                                                }.start();

                                            }
                                        }
                                    }
                                } else if (recvCommData.getType() == 78) {//收到的是NAK
                                    // Allows up to 3 resends after a NAK: counts 0, 1 and 2
                                    // resend, and the fourth NAK gives up with error 8 or download
                                    // error -8. The timeout path below uses the same repeatCount,
                                    // so NAKs and ack timeouts draw on one shared budget.
                                    if (repeatCount < 3) {
                                        BluetoothLog.e(TAG, "received NAK, resend data");
                                        int savedframeN = FrameUtil.getSendFrameNumber();
                                        FrameUtil.setSendFrameNumber((short) (savedframeN - 8));
                                        BluetoothLog.e(TAG, "resend data framNumber=" + FrameUtil.getSendFrameNumber());
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        mWaitAckTimeoutTimer = new Timer();
                                        mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                        exchangeData(commdata);
                                        FrameUtil.setSendFrameNumber((short) savedframeN);
                                        repeatCount++;
                                    } else {
                                        repeatCount = 0;
                                        resetSendVar();
                                        BluetoothLog.w(TAG, "STATE_SEND - Recv NAK SendData Times too many!- stopResolve");

                                        BluetoothLog.w(TAG, "send open 3");
                                        mSendFrameBlockConditione.open();
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        if (mWaitDataTimeoutTimer != null) {
                                            mWaitDataTimeoutTimer.cancel();
                                            mWaitDataTimeoutTimer = null;
                                        }

                                        if (downloadFlag == true) {
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "mDownLoadCondition open--2");
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-8);
                                                    }
                                                }
                                            }.start();

                                        } else {
                                            if (isExchanging) {
                                                isExchanging = false;
                                            }

                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (mCallback != null) {
                                                        mCallback.onError(8, "Sending StateUnknown Error, call closeResource and open device again.");
                                                    }
                                                }
                                            }.start();
                                        }

                                    }
                                } else if (recvCommData.getType() == 68 || recvCommData.getType() == 77) { //发送状态下收到数据或消息，不处理
                                    BluetoothLog.w(TAG, "received data or message in sending state");
                                    // A repeat of the last data frame received gets its ACK again,
                                    // because the peer is evidently still waiting for one. Other
                                    // data and message frames are ignored while our frame is
                                    // unacknowledged.
                                    if (recvCommData.getType() == 68 && mRcvDataFrameNumLast == recvCommData.getFrameNum()) {
                                        CommData ackData = new CommData((byte) 65, null);
                                        int orignNum = FrameUtil.getSendFrameNumber();
                                        FrameUtil.setSendFrameNumber((short) (mRcvDataFrameNumNow + 1));//设置发送帧号为rcvFrameNum+1
                                        exchangeData(ackData);
                                        FrameUtil.setSendFrameNumber((short) orignNum);
                                    }

                                } else if (recvCommData.getType() == 80) {
                                    BluetoothLog.w(TAG, "receive paramater fram in sending state,abandon");
                                } else {
                                    BluetoothLog.w(TAG, "unknoe commond,abandon...");
                                }

                                mSendingLock.unlock();
                                break;
                            }
                            case 4: {//接收中

                                if (recvCommData == null) {
                                    BluetoothLog.w(TAG, "recvCommData==null in ctrl thread");
                                }
                                if (recvCommData.getData() == null) {
                                    BluetoothLog.w(TAG, "recvCommData.getData()==null in ctrl thread");
                                }

                                BluetoothLog.w(TAG, "SUCCESS STATE_RECVING");

                                mRcvDataFrameNumNow = recvCommData.getFrameNum();

                                BluetoothLog.w(TAG, "SUCCESS STATE_RECVING,FrameNum= " + mRcvDataFrameNumNow);

                                if (recvCommData.getType() != 65 && recvCommData.getType() != 78 && recvCommData.getType() != 80) {
                                    if (recvCommData.getType() == 68) {
                                        if (lastStateIsConnected) {
                                            BluetoothLog.w(TAG, "lastStateIsConnected=true,set it false--2");
                                            lastStateIsConnected = false;
                                        }
                                        final byte[] rawbytes = new byte[recvCommData.getData().size()];
                                        for (int i = 0; i < recvCommData.getData().size(); i++) {
                                            rawbytes[i] = recvCommData.getData().get(i);
                                            if (downloadFlag) {
                                                // downloadRcvData must be at least as long as the
                                                // frame payload. A shorter buffer throws inside this
                                                // handler.
                                                downloadRcvData[i] = (byte) recvCommData.getData().get(i);
                                            }
                                        }

                                        //设备主动向手机发数据，在这里发ACK帧
                                        CommData ackData = new CommData((byte) 65, null);
                                        int orignNum = FrameUtil.getSendFrameNumber();
                                        FrameUtil.setSendFrameNumber((short) (mRcvDataFrameNumNow + 1));//设置发送帧号为rcvFrameNum+1
                                        exchangeData(ackData);
                                        //将发送号恢复到原值
                                        FrameUtil.setSendFrameNumber((short) orignNum);
                                        //发完ACK再进行下一步接收处理

                                        if (mRcvDataFrameNumNow == mRcvDataFrameNumLast) {
                                            BluetoothLog.w(TAG, "received same fram,but we have received it last time,abandon it now");
                                            resetSendVar();
                                            mSendingLock.unlock();
                                            break;
                                        }

                                        mRcvDataFrameNumLast = mRcvDataFrameNumNow;
                                        // A new data frame ends the exchange: send variables are
                                        // reset and the wait-for-data timer is stopped.
                                        resetSendVar();

                                        if (mWaitDataTimeoutTimer != null) {
                                            mWaitDataTimeoutTimer.cancel();
                                            mWaitDataTimeoutTimer = null;
                                        }

                                        // Released before the download is woken or a callback is
                                        // started, so neither runs under the lock.
                                        mSendingLock.unlock();

                                        BluetoothLog.w(TAG, "downloadFlag=" + downloadFlag + ",commMode=" + commMode);

                                        if (downloadFlag == true) {
                                            downloadRcvLen = rawbytes.length;
                                            mDownloadState = DownloadState.DOWNLOAD_RECEIVE;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "mDownLoadCondition open--3");

                                        } else {
                                            if (commMode == 0) {
                                                BluetoothLog.w(TAG, "CtrlThead:commMode=MODE_MASTERSLAVE,isExchanging=" + isExchanging);

                                                // In master-slave mode data is delivered only while
                                                // a request is outstanding. Clearing isExchanging
                                                // limits delivery to one reply per request; later
                                                // data frames are ACKed but dropped.
                                                if (isExchanging) {
                                                    isExchanging = false;

                                                    new Thread() {
                                                        @Override
                                                        public void run() {
                                                            if (mCallback != null) {
                                                                mCallback.onReceive(rawbytes);
                                                            }
                                                        }
                                                    }.start();

                                                }
                                            } else if (commMode == 1) {

                                                BluetoothLog.w(TAG, "CtrlThead:commMode=MODE_DUPLEX");

                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        if (mCallback != null) {
                                                            mCallback.onReceive(rawbytes);
                                                        }
                                                    }
                                                }.start();

                                            }
                                        }

                                    } else if (recvCommData.getType() == 77) {//进度消息

                                        if (lastStateIsConnected) {
                                            BluetoothLog.w(TAG, "lastStateIsConnected=true,set it false--3");
                                            lastStateIsConnected = false;
                                        }

                                        final byte[] rawbuyedata = new byte[recvCommData.getData().size()];
                                        for (int i = 0; i < recvCommData.getData().size(); i++) {
                                            rawbuyedata[i] = recvCommData.getData().get(i);
                                        }

                                        // A progress message in the middle of a download aborts it
                                        // with download error -9.
                                        if (downloadFlag == true) {
                                            if (mWaitAckTimeoutTimer != null) {
                                                mWaitAckTimeoutTimer.cancel();
                                                mWaitAckTimeoutTimer = null;
                                            }

                                            if (mWaitDataTimeoutTimer != null) {
                                                mWaitDataTimeoutTimer.cancel();
                                                mWaitDataTimeoutTimer = null;
                                            }

                                            resetSendVar();

                                            mSendingLock.unlock();
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "mDownLoadCondition open--333");
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-9);
                                                    }
                                                }
                                            }.start();
                                            break;
                                        } else {
                                            mSendingLock.unlock();
                                        }

                                        // Progress does not clear isExchanging and does not reset
                                        // the send variables, because the final data frame is
                                        // still expected.
                                        if (commMode == 0) {
                                            if (isExchanging) {
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        if (mCallback != null) {
                                                            mCallback.onProgress(rawbuyedata);
                                                        }
                                                    }
                                                }.start();
                                            }

                                        } else if (commMode == 1) {

                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (mCallback != null) {
                                                        mCallback.onProgress(rawbuyedata);
                                                    }
                                                }
                                            }.start();

                                        }

                                    } else {
                                        // Any other frame type while receiving ends the exchange,
                                        // as error 11 or download error -9.
                                        if (lastStateIsConnected) {
                                            BluetoothLog.w(TAG, "lastStateIsConnected=true,set it false--4");
                                            lastStateIsConnected = false;
                                        }

                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }

                                        if (mWaitDataTimeoutTimer != null) {
                                            mWaitDataTimeoutTimer.cancel();
                                            mWaitDataTimeoutTimer = null;
                                        }

                                        resetSendVar();

                                        mSendingLock.unlock();

                                        if (downloadFlag) {
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "mDownLoadCondition open--4");

                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-9);
                                                    }
                                                }
                                            }.start();
                                        } else {
                                            if (isExchanging) {
                                                isExchanging = false;
                                            }

                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (mCallback != null) {
                                                        mCallback.onError(11, "Recving StateExchage state error,prompt send command again.");
                                                    }
                                                }
                                            }.start();
                                        }

                                    }

                                } else {

                                    BluetoothLog.w(TAG, "COMMAND/NAK/PARAMATER ABANDON");

                                    // ACK, NAK and parameter frames carry nothing to deliver while
                                    // receiving. If the previous state was connected, the state
                                    // drops back to connected (2).
                                    if (lastStateIsConnected) {
                                        BluetoothLog.w(TAG, "lastStateIsConnected=true,set it false--1");
                                        lastStateIsConnected = false;
                                        setDeviceState(2);
                                    }

                                    mSendingLock.unlock();
                                }
                                break;
                            }
                            case 5: {//取消中
                                // The peer echoing the cancel frame means the cancel succeeded.
                                // This is reported as error 12, or download error -10, because the
                                // pending exchange did not complete.
                                if (recvCommData.getType() == 67) {
                                    BluetoothLog.e(TAG, "cancel success!");
                                    resetSendVar();

                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }

                                    mSendingLock.unlock();

                                    if (downloadFlag) {
                                        mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                        mDownLoadCondition.open();
                                        BluetoothLog.w(TAG, "mDownLoadCondition open--5");

                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (dlCallback != null) {
                                                    dlCallback.onDownloadError(-10);
                                                }
                                            }
                                        }.start();
                                    } else {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (mCallback != null) {
                                                    mCallback.onError(12, "Cancel success.");
                                                }
                                            }
                                        }.start();
                                    }
                                } else {
                                    BluetoothLog.e(TAG, "1--cancell failed!");
                                    BluetoothLog.e(TAG, "1--mCancelCount=" + mCancelCount);
                                    // Any other frame counts as a failed cancel. mCancelCount goes
                                    // 1, 2, 3: the first two failures resend the cancel and the
                                    // third gives up with error 13. The timeout path below
                                    // increments the same counter.
                                    mCancelCount++;
                                    if (mCancelCount > 2) {
                                        resetSendVar();

                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }

                                        mSendingLock.unlock();

                                        BluetoothLog.e(TAG, "1--Cancel repeat>2, return failed");
                                        if (downloadFlag) {
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "mDownLoadCondition open--6");
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-10);
                                                    }
                                                }
                                            }.start();

                                        } else {
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (mCallback != null) {
                                                        mCallback.onError(13, "Cancel failed.");
                                                    }
                                                }
                                            }.start();
                                        }
                                    } else {
                                        BluetoothLog.e(TAG, "1--repeat send Cancel ");
                                        // The retry always waits 1000 ms, whatever ack timeout was
                                        // in effect before.
                                        mAckTimeout = 1000L;
                                        CommData cancelData = new CommData((byte) 67, null);
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        mWaitAckTimeoutTimer = new Timer();
                                        mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                        exchangeData(cancelData);

                                        mSendingLock.unlock();
                                    }
                                }

                                break;
                            }
                            case 6: {//关闭通信中
                                if (recvCommData.getType() == 83) {
                                    BluetoothLog.e(TAG, "shutdown success!");
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    mSendingLock.unlock();
                                    // Releases the caller waiting on the shutdown; mShutDownCount
                                    // allows two resends of the shutdown frame before it is
                                    // released anyway.
                                    mShutDownCondition.open();
                                } else {// 关闭通信失败
                                    BluetoothLog.e(TAG, "shutdown failed!");
                                    mShutDownCount++;
                                    if (mShutDownCount > 2) {
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        mSendingLock.unlock();
                                        mShutDownCondition.open();
                                    } else {
                                        mAckTimeout = 1000L;
                                        CommData shutdownData = new CommData((byte) 83, null);
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        mWaitAckTimeoutTimer = new Timer();
                                        mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                        exchangeData(shutdownData);
                                        mSendingLock.unlock();
                                    }
                                }
                                // Any frame arriving during shutdown fails a pending download,
                                // whether or not the shutdown itself succeeded or is being
                                // retried.
                                if (downloadFlag) {
                                    mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                    mDownLoadCondition.open();
                                    BluetoothLog.w(TAG, "mDownLoadCondition open--7");
                                }
                                break;
                            }
                            default:
                                break;
                        }

                    } else if (msg.arg1 == 20) {//蓝牙连接断开
                        BluetoothLog.e(TAG, "ctrl thread--disconnect,deviceState=" + getDeviceState());
                        // reconnectObjectLock serialises this disconnect handling with the
                        // timeout-driven reconnect in the error branch, so the two never close and
                        // reopen the link at the same time.
                        synchronized (reconnectObjectLock) {
                            switch (getDeviceState()) {
                                case 0:
                                    mDeviceState_temp = 0;
                                    mSendingLock.unlock();
                                    break;
                                case 1:
                                    mSetupConnectionSuccess = false;
                                    mSendingLock.unlock();
                                    // The connect attempt waiting on mSetupConnectionCondition is
                                    // woken with a failed result.
                                    mSetupConnectionCondition.open();
                                    mDeviceState_temp = 1;
                                    break;
                                case 2:
                                    // When the device has already been closed, the teardown is
                                    // skipped and mDeviceState_temp keeps its earlier value.
                                    if (!mOpenState) {
                                        BluetoothLog.e(TAG, "already closed device");
                                        mSendingLock.unlock();
                                        break;
                                    }
                                    if (mSetupConnectionThread != null) {
                                        mSetupConnectionThread.cancel3();
                                        mSetupConnectionThread = null;
                                    }
                                    if (mExchangeThread != null) {
                                        mExchangeThread.cancel2();
                                        mExchangeThread = null;
                                    }
                                    // Clearing the static handler stops WaitAckTimeoutTask from
                                    // posting to this thread after the link is gone.
                                    mCtrlHandler = null;
                                    mCtrlThread = null;
                                    if (mUnpackDataHandler != null) {
                                        mUnpackDataHandler.removeMessages(0);
                                        mUnpackDataHandler.getLooper().quit();
                                        mUnpackDataHandler = null;
                                        mUnpackDataThread = null;
                                    }
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    // quit() ends this control thread's loop once this message
                                    // returns and discards messages still queued. The rest of
                                    // handleMessage, including the reconnect below, still runs.
                                    getLooper().quit();
                                    mDeviceState_temp = 2;
                                    mSendingLock.unlock();
                                    break;
                                case 3:
                                    if (!mOpenState) {
                                        BluetoothLog.e(TAG, "already closed device");
                                        mSendingLock.unlock();
                                        break;
                                    }
                                    if (mSetupConnectionThread != null) {
                                        mSetupConnectionThread.cancel3();
                                        mSetupConnectionThread = null;
                                    }
                                    if (mExchangeThread != null) {
                                        mExchangeThread.cancel2();
                                        mExchangeThread = null;
                                    }
                                    mCtrlHandler = null;
                                    mCtrlThread = null;
                                    if (mUnpackDataHandler != null) {
                                        mUnpackDataHandler.removeMessages(0);
                                        mUnpackDataHandler.getLooper().quit();
                                        mUnpackDataHandler = null;
                                        mUnpackDataThread = null;
                                    }
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    BluetoothLog.w(TAG, "send open 7");
                                    // A sender blocked waiting for this frame's ACK is released
                                    // here; otherwise it would wait on a link that no longer
                                    // exists.
                                    mSendFrameBlockConditione.open();
                                    getLooper().quit();
                                    mSendingLock.unlock();
                                    mDeviceState_temp = 3;
                                    break;
                                case 4:
                                    if (!mOpenState) {
                                        BluetoothLog.e(TAG, "already closed device");
                                        mSendingLock.unlock();
                                        break;
                                    }
                                    if (mSetupConnectionThread != null) {
                                        mSetupConnectionThread.cancel3();
                                        mSetupConnectionThread = null;
                                    }
                                    if (mExchangeThread != null) {
                                        mExchangeThread.cancel2();
                                        mExchangeThread = null;
                                    }
                                    mCtrlHandler = null;
                                    mCtrlThread = null;
                                    if (mUnpackDataHandler != null) {
                                        mUnpackDataHandler.removeMessages(0);
                                        mUnpackDataHandler.getLooper().quit();
                                        mUnpackDataHandler = null;
                                        mUnpackDataThread = null;
                                    }
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    getLooper().quit();
                                    mSendingLock.unlock();
                                    mDeviceState_temp = 4;
                                    break;
                                case 5:
                                    if (!mOpenState) {
                                        BluetoothLog.e(TAG, "already closed device");
                                        mSendingLock.unlock();
                                        break;
                                    }
                                    if (mSetupConnectionThread != null) {
                                        mSetupConnectionThread.cancel3();
                                        mSetupConnectionThread = null;
                                    }
                                    if (mExchangeThread != null) {
                                        mExchangeThread.cancel2();
                                        mExchangeThread = null;
                                    }
                                    mCtrlHandler = null;
                                    mCtrlThread = null;
                                    if (mUnpackDataHandler != null) {
                                        mUnpackDataHandler.removeMessages(0);
                                        mUnpackDataHandler.getLooper().quit();
                                        mUnpackDataHandler = null;
                                        mUnpackDataThread = null;
                                    }
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    getLooper().quit();
                                    mSendingLock.unlock();
                                    mDeviceState_temp = 5;
                                    break;
                                case 6:
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    mSendingLock.unlock();
                                    mShutDownCondition.open();
                                    mDeviceState_temp = 6;
                                    break;
                                default:
                                    break;
                            }

                            if (commMode == 0) {
                                BluetoothLog.w(TAG, "MODE_MASTERSLAVE--mDeviceState_temp =" + mDeviceState_temp);
                                // In master-slave mode only a link lost mid-exchange (sending 3 or
                                // receiving 4) is reconnected. In any other state the loss is
                                // reported as error 20 and all resources are closed.
                                if (mDeviceState_temp != 3 && mDeviceState_temp != 4) {
                                    //不在收发过程中，直接提交断开
                                    if (commMode == 0) {
                                        if (isExchanging) {
                                            isExchanging = false;
                                        }
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                BluetoothLog.e(TAG, "--ctrlThread--MODE_MASTERSLAVE--disconnect--");
                                                if (mCallback != null) {
                                                    mCallback.onError(20, "Bluetooth channel disconnected");
                                                }
                                            }
                                        }.start();
                                    } else if (commMode == 1) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                BluetoothLog.e(TAG, "--ctrlThread--disconnect--MODE_DUPLEX--commMode=MODE_DUPLEX");
                                                if (mCallback != null) {
                                                    mCallback.onError(20, "Bluetooth channel disconnected");
                                                }
                                            }
                                        }.start();
                                    }
                                    closeResource();
                                } else {
                                    //收发过程中断开，执行重连
                                    int stateBeforeReconnect = mDeviceState_temp;
                                    // stateBeforeReconnect holds the state from before the link
                                    // loss. After a successful reopen the state is restored to it,
                                    // and a frame still waiting for its ACK is resent under its
                                    // old number.
                                    closeResourceForReconnect();
                                    if (openDeviceForReconnect(identifiers) < 0) {
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        if (mWaitDataTimeoutTimer != null) {
                                            mWaitDataTimeoutTimer.cancel();
                                            mWaitDataTimeoutTimer = null;
                                        }
                                        if (downloadFlag) {
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "MODE_MASTERSLAVE--mDownLoadCondition open--8");
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-11);
                                                    }
                                                }
                                            }.start();
                                        } else if (commMode == 0) {
                                            if (isExchanging) {
                                                isExchanging = false;
                                            }
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    BluetoothLog.e(TAG, "MODE_MASTERSLAVE--openDeviceForReconnect failed--");
                                                    if (mCallback != null) {
                                                        mCallback.onError(20, "Bluetooth channel disconnected");
                                                    }
                                                }
                                            }.start();
                                        } else if (commMode == 1) {
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    BluetoothLog.e(TAG, "MODE_DUPLEX--openDeviceForReconnect failed--");
                                                    if (mCallback != null) {
                                                        mCallback.onError(20, "Bluetooth channel disconnected");
                                                    }
                                                }
                                            }.start();
                                        }
                                    } else {
                                        BluetoothLog.w(TAG, "MODE_MASTERSLAVE--reconnect successful--not send data again--");
                                        BluetoothLog.w(TAG, "MODE_MASTERSLAVE--reconnect successful-set DeviceState to before reconnect,DeviceState=" + stateBeforeReconnect);
                                        setDeviceState(stateBeforeReconnect);
                                        if (stateBeforeReconnect == 3) {
                                            if (commdata == null) {
                                                BluetoothLog.e(TAG, "MODE_MASTERSLAVE--reconnect successful--commdata==null--1");
                                            } else {
                                                try {
                                                    commdata.getFrameNum();
                                                    setDeviceState(3);
                                                    BluetoothLog.e(TAG, "MODE_MASTERSLAVE--reconnect successful--timeout, resend data");
                                                    int orignNum = FrameUtil.getSendFrameNumber();
                                                    FrameUtil.setSendFrameNumber((short) (orignNum - 8));
                                                    BluetoothLog.e(TAG, "MODE_MASTERSLAVE--reconnect successful--resend data framNumber=" + FrameUtil.getSendFrameNumber());
                                                    if (mWaitAckTimeoutTimer != null) {
                                                        mWaitAckTimeoutTimer.cancel();
                                                        mWaitAckTimeoutTimer = null;
                                                    }
                                                    mWaitAckTimeoutTimer = new Timer();
                                                    mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                                    exchangeData(commdata);
                                                    FrameUtil.setSendFrameNumber((short) orignNum);
                                                    reconnected = true;
                                                } catch (NullPointerException e) {
                                                    BluetoothLog.e(TAG, "MODE_MASTERSLAVE--reconnect successful--commdata==null--2");
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (commMode == 1) {
                                BluetoothLog.w(TAG, "MODE_DUPLEX--mDeviceState_temp=" + mDeviceState_temp);
                                // In duplex mode only a link lost while sending is reconnected;
                                // every other state reports error 20 and closes.
                                if (mDeviceState_temp == 3) {
                                    //发送过程中断开，执行重连
                                    int stateBeforeReconnect = mDeviceState_temp;
                                    closeResourceForReconnect();
                                    if (openDeviceForReconnect(identifiers) < 0) {
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        if (mWaitDataTimeoutTimer != null) {
                                            mWaitDataTimeoutTimer.cancel();
                                            mWaitDataTimeoutTimer = null;
                                        }
                                        if (downloadFlag) {
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "MODE_DUPLEX--mDownLoadCondition open--8");
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-11);
                                                    }
                                                }
                                            }.start();
                                        } else if (commMode == 0) {
                                            if (isExchanging) {
                                                isExchanging = false;
                                            }
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    BluetoothLog.e(TAG, "MODE_MASTERSLAVE--openDeviceForReconnect failed--");
                                                    if (mCallback != null) {
                                                        mCallback.onError(20, "Bluetooth channel disconnected");
                                                    }
                                                }
                                            }.start();
                                        } else if (commMode == 1) {
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    BluetoothLog.e(TAG, "MODE_DUPLEX--openDeviceForReconnect failed--");
                                                    if (mCallback != null) {
                                                        mCallback.onError(20, "Bluetooth channel disconnected");
                                                    }
                                                }
                                            }.start();
                                        }
                                    } else {
                                        BluetoothLog.w(TAG, "MODE_DUPLEX--reconnect successful--not send data again--");
                                        BluetoothLog.w(TAG, "MODE_DUPLEX--reconnect successful-set DeviceState to before reconnect,DeviceState=" + stateBeforeReconnect);
                                        setDeviceState(stateBeforeReconnect);
                                        if (stateBeforeReconnect == 3) {
                                            if (commdata == null) {
                                                BluetoothLog.e(TAG, "MODE_DUPLEX--reconnect successful--commdata==null--1");
                                            } else {
                                                try {
                                                    commdata.getFrameNum();
                                                    setDeviceState(3);
                                                    BluetoothLog.e(TAG, "MODE_DUPLEX--reconnect successful--timeout, resend data");
                                                    int orignNum = FrameUtil.getSendFrameNumber();
                                                    FrameUtil.setSendFrameNumber((short) (orignNum - 8));
                                                    BluetoothLog.e(TAG, "MODE_DUPLEX--reconnect successful--resend data framNumber=" + FrameUtil.getSendFrameNumber());
                                                    if (mWaitAckTimeoutTimer != null) {
                                                        mWaitAckTimeoutTimer.cancel();
                                                        mWaitAckTimeoutTimer = null;
                                                    }
                                                    mWaitAckTimeoutTimer = new Timer();
                                                    mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                                    exchangeData(commdata);
                                                    FrameUtil.setSendFrameNumber((short) orignNum);
                                                    reconnected = true;
                                                } catch (NullPointerException e) {
                                                    BluetoothLog.e(TAG, "MODE_DUPLEX--reconnect successful--commdata==null--2");
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (commMode == 0) {
                                        if (isExchanging) {
                                            isExchanging = false;
                                        }
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                BluetoothLog.e(TAG, "--ctrlThread--MODE_MASTERSLAVE--disconnect--");
                                                if (mCallback != null) {
                                                    mCallback.onError(20, "Bluetooth channel disconnected");
                                                }
                                            }
                                        }.start();
                                    } else if (commMode == 1) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                BluetoothLog.e(TAG, "--ctrlThread--MODE_DUPLEX--disconnect--");
                                                if (mCallback != null) {
                                                    mCallback.onError(20, "Bluetooth channel disconnected");
                                                }
                                            }
                                        }.start();
                                    }
                                    closeResource();
                                }
                            }
                        }

                    } else {//错误或超时

                        // The message code becomes the result code, and its text is derived from
                        // the code. That text is what gets reported at the end of the receiving
                        // case.
                        final ResultCode returnCode = new ResultCode(8, "Unknown Error, call closeResource and open device again.");

                        returnCode.setCode(msg.arg1);
                        returnCode.autoDespriction(msg.arg1);

                        int frameNum;
                        // Code 7 is a frame format error. The parser is put back to waiting for
                        // STX with its buffers and LRC cleared, so the next frame is read from its
                        // start.
                        if (msg.arg1 == 7) {// 帧格式错误，重置解包状态
                            BluetoothLog.e(TAG, "ctrlThead--FRAMEFORMAT ERROR,code=" + msg.arg1);

                            // mSendingLock is dropped while the parser fields are reset under
                            // unpackObjectLock_data, so this handler never holds both locks at
                            // once. It is taken again below so that every case of the following
                            // switch starts with it held, like the frame branch does.
                            mSendingLock.unlock();
                            synchronized (unpackObjectLock_data) {
                                curUnpackState = UnpackState.STX;
                                rawDataList.clear();
                                dataList.clear();
                                // The broken frame's number must be read before the parser record
                                // is replaced; the NAK below answers with this number plus 1.
                                frameNum = commFrame.getFrameNumber();
                                BluetoothLog.e(TAG, "ctrlThead--FRAMEFORMAT ERROR,frameNum =" + frameNum);
                                commFrame = new CommFrame();
                                calcLRC = 0;
                            }

                            mSendingLock.lock();
                        } else {
                            frameNum = 0;
                        }

                        BluetoothLog.w(TAG, "DeviceState=" + getDeviceState());

                        switch (getDeviceState()) {
                            case 0:
                                mSendingLock.unlock();
                                break;
                            case 1:
                                mSendingLock.unlock();
                                break;
                            case 2: {
                                if (msg.arg1 == 7) {
                                    BluetoothLog.w(TAG, "STATE_CONNECTED--lrcError=" + lrcError);
                                    // A NAK goes back only when the format error was an LRC
                                    // mismatch. Any other malformed frame is dropped without reply
                                    // and the peer's own timeout covers it.
                                    if (lrcError) {
                                        BluetoothLog.w(TAG, "STATE_CONNECTED--LRC ERROR,send NAK");
                                        CommData mCommData = new CommData((byte) 78, null);

                                        int saveOriginNumber = FrameUtil.getSendFrameNumber();
                                        // The NAK is numbered from the broken frame, as frame
                                        // number plus 1, the same rule as for ACKs.
                                        FrameUtil.setSendFrameNumber((short) (frameNum + 1));
                                        exchangeData(mCommData);
                                        FrameUtil.setSendFrameNumber((short) saveOriginNumber);
                                        lrcError = false;
                                    }
                                    mSendingLock.unlock();
                                    break;
                                }
                                if (mWaitAckTimeoutTimer != null) {
                                    mWaitAckTimeoutTimer.cancel();
                                    mWaitAckTimeoutTimer = null;
                                }
                                mSendingLock.unlock();
                                if (downloadFlag) {
                                    mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                    mDownLoadCondition.open();
                                    BluetoothLog.w(TAG, "mDownLoadCondition open--9");
                                }
                                break;
                            }
                            case 3: {// 没有收到ACK或者NAK，重发或重连
                                // A wait-for-data timeout while still sending tells a master-slave
                                // caller its request timed out. It then continues into the resend
                                // logic below like an ack timeout.
                                if (msg.arg1 == 14) {
                                    BluetoothLog.w(TAG, "wait data timeout--state=STATE_SENDING");
                                    if (!downloadFlag && commMode == 0 && isExchanging) {
                                        isExchanging = false;
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (mCallback != null) {
                                                    mCallback.onTimeout();
                                                }
                                            }
                                        }.start();
                                    }
                                }

                                // repeatCount is shared with the NAK path. Once 3 resends from
                                // either cause are used up, the next timeout reconnects instead of
                                // resending. While reconnected is true, neither of these first two
                                // branches runs.
                                if (repeatCount < 3 && !reconnected) {
                                    BluetoothLog.e(TAG, "timeout, resend data");
                                    int orignNum = FrameUtil.getSendFrameNumber();
                                    FrameUtil.setSendFrameNumber((short) (orignNum - 8));
                                    BluetoothLog.e(TAG, "resend data framNumber=" + FrameUtil.getSendFrameNumber());

                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    mWaitAckTimeoutTimer = new Timer();
                                    mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发

                                    exchangeData(commdata);
                                    FrameUtil.setSendFrameNumber((short) orignNum);
                                    repeatCount++;
                                } else if (!reconnected) {//重发次数用完，认为蓝牙链路异常，执行重连

                                    // All resends are used and no reconnect has been tried yet for
                                    // this frame. The link is taken as broken and reconnected
                                    // once.
                                    repeatCount = 0;
                                    resetSendVar();

                                    BluetoothLog.w(TAG, "STATE_SEND - Recv timeout SendData Times too many!- stopResolve");
                                    BluetoothLog.w(TAG, "send open 7");
                                    mSendFrameBlockConditione.open();

                                    // The lock is released for the whole reconnect so
                                    // WaitAckTimeoutTask, which takes mSendingLock, is not held up
                                    // by it. reconnectObjectLock keeps this reconnect from
                                    // overlapping the one run by the disconnect branch.
                                    mSendingLock.unlock();

                                    //执行重连
                                    int reconnectResult;
                                    synchronized (reconnectObjectLock) {
                                        closeResourceForReconnect();
                                        reconnectResult = openDeviceForReconnect(identifiers);
                                    }
                                    if (reconnectResult < 0) {
                                        // The lock is taken again on both outcomes so the single
                                        // unlock after this if-chain stays balanced.
                                        mSendingLock.lock();
                                        if (mWaitAckTimeoutTimer != null) {
                                            mWaitAckTimeoutTimer.cancel();
                                            mWaitAckTimeoutTimer = null;
                                        }
                                        if (mWaitDataTimeoutTimer != null) {
                                            mWaitDataTimeoutTimer.cancel();
                                            mWaitDataTimeoutTimer = null;
                                        }
                                        if (downloadFlag == true) {
                                            mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                            mDownLoadCondition.open();
                                            BluetoothLog.w(TAG, "mDownLoadCondition open--10");

                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dlCallback != null) {
                                                        dlCallback.onDownloadError(-11);
                                                    }
                                                }
                                            }.start();
                                        } else {
                                            if (isExchanging) {
                                                isExchanging = false;
                                            }

                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (mCallback != null) {
                                                        mCallback.onError(20, "Bluetooth channel disconnected");
                                                    }
                                                }
                                            }.start();
                                        }
                                    } else {
                                        mSendingLock.lock();
                                        // The device may have been closed while the lock was free;
                                        // in that case nothing is resent. Otherwise the state goes
                                        // back to sending and the stored frame is sent once more
                                        // under its old number. Setting reconnected then routes
                                        // later timeouts for this frame to the two branches below.
                                        if (mOpenState) {
                                            //重连成功，恢复发送状态并重发之前保存的数据
                                            setDeviceState(3);
                                            BluetoothLog.e(TAG, "reconnect successful--timeout, resend data");
                                            int orignNum = FrameUtil.getSendFrameNumber();
                                            FrameUtil.setSendFrameNumber((short) (orignNum - 8));
                                            BluetoothLog.e(TAG, "reconnect successful--resend data framNumber=" + FrameUtil.getSendFrameNumber());

                                            if (mWaitAckTimeoutTimer != null) {
                                                mWaitAckTimeoutTimer.cancel();
                                                mWaitAckTimeoutTimer = null;
                                            }
                                            mWaitAckTimeoutTimer = new Timer();
                                            mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发

                                            exchangeData(commdata);
                                            FrameUtil.setSendFrameNumber((short) orignNum);

                                            BluetoothLog.w(TAG, "set reconnected=true--1");

                                            reconnected = true;
                                        }
                                    }

                                } else if (reconnectSendRepeatCount >= 1) {// 重连后再次发送仍失败，提交断开

                                    // After a reconnect, the first timeout resends once and raises
                                    // reconnectSendRepeatCount to 1. The second timeout ends here:
                                    // state 0, timers stopped, the connect-state receiver dropped,
                                    // and the link reported as lost.
                                    reconnectSendRepeatCount = 0;
                                    resetSendVar();

                                    BluetoothLog.w(TAG, "STATE_SEND-reconnect--send reach max 2");
                                    mSendFrameBlockConditione.open();

                                    // State 0 is disconnected; closeResource below clears the rest
                                    // of this connection.
                                    setDeviceState(0);
                                    reconnected = false;
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }

                                    if (mWaitDataTimeoutTimer != null) {
                                        mWaitDataTimeoutTimer.cancel();
                                        mWaitDataTimeoutTimer = null;
                                    }
                                    // Quitting the broadcast thread here stops the connect-state
                                    // receiver's thread once the link is given up.
                                    if (broadcastThreadConnect != null) {
                                        broadcastThreadConnect.quit();
                                        broadcastThreadConnect = null;
                                    } else {
                                        BluetoothLog.w(TAG, "broadcastThreadConnect=null");
                                    }

                                    BluetoothLog.w(TAG, "ctrlThread()--ConnectStateReceiverRegistered=" + ConnectStateReceiverRegistered);

                                    // The flag is static and shared by all instances. It is
                                    // cleared only when unregistering succeeds; an unregister that
                                    // throws leaves it set.
                                    if (ConnectStateReceiverRegistered) {
                                        try {
                                            mContext.unregisterReceiver(bluetoothConnectStateRequest);
                                            ConnectStateReceiverRegistered = false;
                                        } catch (IllegalArgumentException e) {
                                            BluetoothLog.w(TAG, "Receiver not registered--14--");
                                        } catch (Exception e) {
                                            BluetoothLog.w(TAG, "--unknown Exception catched--60--");
                                        }

                                    }

                                    BluetoothLog.e(TAG, "reconnect--send reach max 2, set STATE_DISCONNECT");

                                    if (downloadFlag == true) {
                                        mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                        mDownLoadCondition.open();
                                        BluetoothLog.w(TAG, "mDownLoadCondition open--11");

                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (dlCallback != null) {
                                                    dlCallback.onDownloadError(-11);
                                                }
                                            }
                                        }.start();
                                    } else {
                                        if (isExchanging) {
                                            isExchanging = false;
                                        }
                                        //最终提交失败
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (mCallback != null) {
                                                    mCallback.onError(20, "Bluetooth channel disconnected");
                                                }
                                            }
                                        }.start();
                                    }

                                    //清除此次连接
                                    mSendingLock.unlock();
                                    // The lock is released around closeResource and taken back
                                    // afterwards, only so the unlock after this if-chain stays
                                    // balanced.
                                    closeResource();
                                    mSendingLock.lock();
                                } else {
                                    BluetoothLog.e(TAG, "reconnect successful--timeout, resend data");
                                    int orignNum = FrameUtil.getSendFrameNumber();
                                    FrameUtil.setSendFrameNumber((short) (orignNum - 8));
                                    BluetoothLog.e(TAG, "reconnect successful--resend data framNumber=" + FrameUtil.getSendFrameNumber());

                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    mWaitAckTimeoutTimer = new Timer();
                                    mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发

                                    exchangeData(commdata);
                                    FrameUtil.setSendFrameNumber((short) orignNum);
                                    reconnectSendRepeatCount++;
                                }
                                mSendingLock.unlock();
                                break;
                            }
                            case 4: {
                                if (msg.arg1 == 7) {
                                    BluetoothLog.w(TAG, "STATE_RECVING--lrcError=" + lrcError);

                                    if (lrcError) {
                                        BluetoothLog.w(TAG, "STATE_RECVING--LRC ERROR,send NAK");
                                        CommData mCommData = new CommData((byte) 78, null);

                                        final int saveOriginNumber = FrameUtil.getSendFrameNumber();
                                        FrameUtil.setSendFrameNumber((short) (frameNum + 1));
                                        exchangeData(mCommData);
                                        FrameUtil.setSendFrameNumber((short) saveOriginNumber);
                                        lrcError = false;
                                    }
                                    mSendingLock.unlock();
                                    break;
                                }

                                resetSendVar();

                                if (mWaitAckTimeoutTimer != null) {
                                    mWaitAckTimeoutTimer.cancel();
                                    mWaitAckTimeoutTimer = null;
                                }

                                if (mWaitDataTimeoutTimer != null) {
                                    mWaitDataTimeoutTimer.cancel();
                                    mWaitDataTimeoutTimer = null;
                                }

                                mSendingLock.unlock();

                                // A data timeout in a download is reported as DOWNLOAD_TIMEOUT,
                                // not as an error. The download loop decides what to do next.
                                if (msg.arg1 == 14) {
                                    BluetoothLog.w(TAG, "wait data timeout--state=STATE_RECVING");
                                    if (downloadFlag) {
                                        mDownloadState = DownloadState.DOWNLOAD_TIMEOUT;
                                        mDownLoadCondition.open();
                                        BluetoothLog.w(TAG, "mDownLoadCondition open--12");
                                        break;
                                    }
                                    BluetoothLog.w(TAG, "ctrlThead:timeout,commMode=" + commMode + ",isExchanging=" + isExchanging);
                                    if (commMode == 0 && isExchanging) {
                                        isExchanging = false;
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (mCallback != null) {
                                                    mCallback.onTimeout();
                                                }
                                            }
                                        }.start();
                                    }
                                    break;
                                }

                                // Any other error while receiving fails a download with -100.
                                // Outside a download it ends the exchange and is reported with its
                                // own code.
                                if (downloadFlag) {
                                    mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                    mDownLoadCondition.open();
                                    BluetoothLog.w(TAG, "mDownLoadCondition open--13");
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            if (dlCallback != null) {
                                                dlCallback.onDownloadError(-100);
                                            }
                                        }
                                    }.start();
                                    break;
                                }

                                if (isExchanging) {
                                    isExchanging = false;
                                }
                                // Code 5 is the ack timeout. WaitAckTimeoutTask only posts it in
                                // state 3 or 5, so in state 4 it was queued before the state
                                // changed and is dropped without a report.
                                if (returnCode.getCode() == 5) {
                                    break;
                                }
                                new Thread() {
                                    @Override
                                    public void run() {
                                        if (mCallback != null) {
                                            mCallback.onError(returnCode.getCode(), returnCode.getCodeDespriction());
                                        }
                                    }
                                }.start();
                                break;
                            }
                            case 5: {//取消中未收到回应
                                BluetoothLog.e(TAG, "2--cancel failed!");
                                BluetoothLog.e(TAG, "2--mCancelCount=" + mCancelCount);
                                mCancelCount++;
                                // mCancelCount is shared with the frame branch, so missing replies
                                // and wrong replies together allow two cancel resends before error
                                // 13.
                                if (mCancelCount > 2) {

                                    resetSendVar();

                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }

                                    if (mWaitDataTimeoutTimer != null) {
                                        mWaitDataTimeoutTimer.cancel();
                                        mWaitDataTimeoutTimer = null;
                                    }

                                    mSendingLock.unlock();

                                    BluetoothLog.e(TAG, "2--Cancel repeat>2, return failed");
                                    if (downloadFlag) {
                                        mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                        mDownLoadCondition.open();
                                        BluetoothLog.w(TAG, "mDownLoadCondition open--14");
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (dlCallback != null) {
                                                    dlCallback.onDownloadError(-10);
                                                }
                                            }
                                        }.start();
                                    } else {
                                        if (isExchanging) {
                                            isExchanging = false;
                                        }
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (mCallback != null) {
                                                    mCallback.onError(13, "Cancel failed.");//cancel超时本身也是一个错误就得提交
                                                }
                                            }
                                        }.start();
                                    }

                                } else {
                                    BluetoothLog.e(TAG, "2--repeat send Cancel ");
                                    mAckTimeout = 1000L;
                                    CommData cancelData = new CommData((byte) 67, null);
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    mWaitAckTimeoutTimer = new Timer();
                                    mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                    exchangeData(cancelData);

                                    mSendingLock.unlock();
                                }

                                break;
                            }
                            case 6: {//关闭通信中未收到回应
                                BluetoothLog.e(TAG, "shutdown failed!");
                                mShutDownCount++;
                                // Two resends of the shutdown frame are allowed. The third missing
                                // reply releases the waiting caller anyway, so shutdown never
                                // blocks for good.
                                if (mShutDownCount > 2) {

                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }

                                    if (mWaitDataTimeoutTimer != null) {
                                        mWaitDataTimeoutTimer.cancel();
                                        mWaitDataTimeoutTimer = null;
                                    }
                                    mSendingLock.unlock();

                                    mShutDownCondition.open();

                                    if (downloadFlag) {
                                        mDownloadState = DownloadState.DOWNLOAD_ERROR;
                                        mDownLoadCondition.open();
                                        BluetoothLog.w(TAG, "mDownLoadCondition open--15");
                                    } else {
                                        if (isExchanging) {
                                            isExchanging = false;
                                        }
                                    }

                                } else {
                                    mAckTimeout = 1000L;
                                    CommData shutdownData = new CommData((byte) 83, null);
                                    if (mWaitAckTimeoutTimer != null) {
                                        mWaitAckTimeoutTimer.cancel();
                                        mWaitAckTimeoutTimer = null;
                                    }
                                    mWaitAckTimeoutTimer = new Timer();
                                    mWaitAckTimeoutTimer.schedule(new WaitAckTimeoutTask(), mAckTimeout); //如果收不到ACK就定时重发
                                    exchangeData(shutdownData);

                                    mSendingLock.unlock();
                                    //继续等关闭结果
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }

            };

            // Blocks until a disconnect in states 2 to 5 quits this looper; the thread ends after
            // that.
            Looper.loop();
        }
    }
    /**********************************end of ctrl thread******************************************************************************/

    private class WaitAckTimeoutTask extends TimerTask {

        /**
         * Timer-thread task that turns a missing ACK into an error message for the control thread.
         * It is rescheduled with a new Timer for every send or resend.
         */
        @Override
        public void run() {
            // The state check and the post happen under mSendingLock. The control thread therefore
            // cannot change the device state between the check and the post.
            mSendingLock.lock();
            BluetoothLog.w(TAG, "WaitAckTimeoutTask--DeviceState=" + getDeviceState());

            // The timer thread only raises the ack timeout (code 5) while sending or cancelling.
            // In any other state the wait has already ended and the tick is ignored. The null
            // check covers the window after a disconnect has cleared the handler.
            if ((getDeviceState() == 3) || (getDeviceState() == 5)) {
                if (mCtrlHandler != null) {
                    BluetoothLog.w(TAG, "WaitAckTimeoutTask-send ack timeout error handle event");

                    Message msg = mCtrlHandler.obtainMessage();
                    msg.arg1 = 5;
                    msg.obj = null;
                    msg.sendToTarget();
                }
            }

            mSendingLock.unlock();
        }
    }
}
