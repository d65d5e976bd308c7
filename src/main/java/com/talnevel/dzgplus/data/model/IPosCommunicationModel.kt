package com.talnevel.dzgplus.data.model

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.talnevel.poslib.common.IPosCommonListener
import com.talnevel.poslib.data.PosInfo

/**
 * posInit reports success through its return value, and isPosInited lets later callers check that
 * state. The other device operations return Unit, and the only callback this interface accepts is
 * the listener given to posInit.
 */
interface IPosCommunicationModel {

    /**
     * Pos初始化
     * @param context
     * @param listener
     * @return boolean 返回是否成功
     */
    fun posInit(context: Context, info: PosInfo?, listener: IPosCommonListener): Boolean

    /**
     * 是否初始化成功
     */
    fun isPosInited(): Boolean

    /**
     * pos 销毁
     */
    fun posDestroy()

    /**
     * Subscribe to the posBondDevice and receive posBondDevice
     * notifications.
     */
    fun posDeviceConnected(connect: Boolean)

    /**
     * POS连接设备
     */
    fun posConnectBtDevice(address: String)

    /**
     * POS连接设备查找配对
     */
    fun posConnectMatchDevice(terminalSn: String, context: Context)

    /**
     * This overload takes a BluetoothDevice instead of an address String. Kotlin picks the
     * overload by argument type, so a null or platform-typed argument may need an explicit type.
     */
    fun posConnectBtDevice(device: BluetoothDevice)

    /**
     * 配对已经绑定的蓝牙设备
     * @param terminalSn 终端sn码
     */
    fun posMatchBtDevice(context: Context, terminalSn: String)

    /**
     * 蓝牙连接成功
     */
    fun isBtConnected(): Boolean

    /**
     * pos 刷卡业务处理
     */
    fun posSwipeCard(tradeAmount: String)

    /**
     * 取消交易
     */
    fun cancelTrans()

    /**
     * 获取密钥
     */
    fun posGetDeviceId()

    /**
     * All three keys are Strings, so passing them in the wrong order still compiles. Callers must
     * keep the order desKey, pinKey, macKey.
     */
    fun posUpdateWorkingKey(desKey: String, pinKey: String, macKey: String)

    /**
     * pos 自定义扩展功能
     */
    fun doExtraAction(code: Int, map: Map<String, String>?)

    /**
     *
     * 查找蓝牙设备
     */
    fun posScanBtDevice(context: Context)

    /**
     *
     * 停止查找蓝牙设备
     */
    fun posStopSearch()

    /**
     * 设置数据给pos
     * extraInfo
     * @see Constant.KEY_16
     * @see Constant.KEY_25
     * @see Constant.KEY_59
     */
    fun posExtraInfo(map: Map<String, String>)

    /**
     * PIN加密
     * @param pin  待加密密码
     * pinExtraInfo
     * @see Constant.KEY_PIN_ORG
     * @see Constant.KEY_PIN_KEY
     * @see Constant.KEY_PIN_RANDOM
     */
    fun posEncPin(pin: String, map: Map<String, String>?)

    /**
     * 计算MAC
     */
    fun posCalMac(map: Map<String, Any>?)

    /**
     * 读取并查询59域
     */
    fun posTag59()

    /**
     * 输入密码超上限，挂起密码
     */
    fun posBlockedPin()

}
