package com.talnevel.dzgplus.data.model

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.talnevel.dzgplus.data.response.PosOrder
import com.talnevel.poslib.common.IPosCommonListener

/**
 *  Pos 业务处理Model
 */
interface IPosCommunicationModelv2 {

    /**
     * Pos初始化
     * @param context
     * @param listener
     * @return boolean 返回是否成功
     */
    fun posInit(context: Context, posOrder: PosOrder?, listener: IPosCommonListener): Boolean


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
    fun posConnectMatchDevice(terminalSn: String,context: Context)

    /**
     * This overload takes a BluetoothDevice instead of an address String. This interface has no
     * isPosInited or isBtConnected, so the Boolean returned by posInit is the only status it
     * reports directly.
     */
    fun posConnectBtDevice(device: BluetoothDevice)

    /**
     * 配对已经绑定的蓝牙设备
     * @param terminalSn 终端sn码
     */
    fun posMatchBtDevice(context: Context, terminalSn: String)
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
     * All three keys are Strings, so a swapped argument still compiles. Keep the order desKey,
     * pinKey, macKey. Like the other device calls, this returns Unit.
     */
    fun posUpdateWorkingKey(desKey: String, pinKey: String, macKey: String)

    /**
     * pos 自定义扩展功能
     */
    fun doExtraAction(code: Int, map: Map<String,String>?)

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
