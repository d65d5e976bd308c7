/*
 * Drives a Bluetooth card terminal through one payment session for a screen. It scans for or
 * matches a terminal, connects, reads its device id, signs in to the server for working keys and
 * writes them to the terminal, then reads a card, computes a MAC and tag59, and submits the trade.
 * Each terminal callback lands in PosCommunicationListener, which only wraps it in a UenPosEventV2
 * with a numeric status and posts it on the default EventBus. The presenter, registered at
 * construction, receives these events in onEventMainThread and moves the flow forward by calling
 * back into the communication model. Step results live in presenter fields, so the steps must
 * happen in that order, and posDestroy clears them and stops delivery.
 */
package com.talnevel.dzgplus.ui.collection

import android.bluetooth.BluetoothDevice
import android.text.TextUtils
import com.socks.library.KLog
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.utils.rx.CommonEvent
import com.talnevel.baselib.utils.xml.SaxParser
import com.talnevel.dzgplus.data.account.Terminal
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.IPosCommunicationModelv2
import com.talnevel.dzgplus.data.model.IPosTransactionModel
import com.talnevel.dzgplus.data.model.PosCommunicationModelv2
import com.talnevel.dzgplus.data.model.PosTransactionModel
import com.talnevel.dzgplus.data.response.PosOrder
import com.talnevel.dzgplus.data.trade.PosTradeType
import com.talnevel.dzgplus.data.trade.PosWorkKey
import com.talnevel.dzgplus.global.DzgPlusApplication
import com.talnevel.dzgplus.global.UenPosEventV2
import com.talnevel.dzgplus.global.VariableFile
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.PayUtils
import com.talnevel.poslib.common.IPosCommonListener
import com.talnevel.poslib.common.PosConfig
import com.talnevel.poslib.data.BusinessType
import com.talnevel.poslib.data.PosBtDevice
import com.talnevel.poslib.data.SwipeCardInfo
import de.greenrobot.event.EventBus
import io.reactivex.disposables.Disposable

/**
 * When isOnlyGetDeviceId is true, the flow stops once the device id is reported: no sign-in, no
 * cached-key shortcut and no key update. posOrder supplies the trade type, the amount and the
 * order submitted after tag59 arrives.
 */
class DetectDevicePresenter(private val view: DetectDeviceContract.View, private val activity: UenBaseActivity,
                                                  val isOnlyGetDeviceId:Boolean ,
                                                  val posOrder: PosOrder?)
     : BasePresenter<DetectDeviceContract.View, UenBaseActivity>(view, activity),
        DetectDeviceContract.Presenter {

    /**
     * 通过match方式搜索到的蓝牙设备
     */
    private val foundDeviceList = ArrayList<PosBtDevice>()
    /**
     * Names already reported by single-device 1006 events, so a second device with a known name is
     * dropped. Positions in foundDeviceList match the name list sent to the view, and
     * posConnectBtDevice(position) relies on that.
     */
    private val foundDeviceNameSet = HashSet<String>()
    /**
     * 通过系统方式搜索到的蓝牙设备
     */
    private val foundSystemDeviceList = ArrayList<BluetoothDevice>()

    /**
     * pos交易接口
     */
    private val posTransactionModel: IPosTransactionModel = PosTransactionModel(activity)
    /**
     * pos通信接口
     */
    private val posCommunicationModel : IPosCommunicationModelv2 by lazy {
        // Created on first access, so posDestroy creates it if nothing has touched it before.
        PosCommunicationModelv2()
    }

    /**
     * 刷卡后的数据
     */
    private var swipeCardInfo: SwipeCardInfo? = null
    /**
     * Set by the 1011 event. trade builds card parameters only when both this and swipeCardInfo
     * are non-null.
     */
    private var macData: String? = null
    /**
     * Set by the 1003 event and passed, possibly null, to TradeParamsGenerator.
     */
    private var tag59: String? = null

    /**
     * Either reported by the terminal in a 1010 event or taken from the cached work key. A
     * successful sign-in stores it in the new PosWorkKey.
     */
    private var deviceId : String? = null

    private val tag = "DetectDevicePresenter"

    /**
     * 是否正在连接蓝牙
     */
    private var isConnectingBt : Boolean = false

    /**
     * 初始化后，注册订阅者
     */
    init {
        // Pairs with unregister in posDestroy. Until then the default bus keeps a reference to
        // this presenter and, through it, to its view and activity.
        EventBus.getDefault().register(this)
    }


    /**
     * Dispatches on event.status, as posted by PosCommunicationListener below: 1014 connect
     * result, 1010 device id, 1015 error, 1004 not found, 1007 waiting for card, 1009 search
     * result, 1005 scan started, 1006 devices found, 1002 card data, 1001 PIN, 1008 disconnected,
     * 1011 MAC, 1003 tag59, 1012 key update result, 1016 pass-through data. A null event is
     * ignored.
     */
    fun onEventMainThread(event: UenPosEventV2?) {
        event ?: return
        when (event.status) {
            1014 -> {
                // A null message, or any text other than "true" ignoring case, counts as a failed
                // connection.
                val result = event.msg?.toBoolean()?:false
                view?.posConnectResult(result)
                // Cleared on success and on failure alike, so a later posConnectBtDevice call is
                // not blocked.
                isConnectingBt = false
                if(result){
                    //判断之前是否已获取过终端id，如果是同一台终端则直接进行工作密钥更新
                    if(!isOnlyGetDeviceId && VariableFile.posWorkKey!=null && VariableFile.posWorkKey.deviceId == Terminal.posInfo?.posNo){
                        deviceId = VariableFile.posWorkKey.deviceId
                        view?.posGetDeviceIdResult(deviceId)
                        updateWorkKey()
                        return
                    }
                    //调用接口获取终端id
                    posCommunicationModel.posGetDeviceId()
                }
            }
            1010 -> {
                deviceId = event.msg
                view?.posGetDeviceIdResult(deviceId)
                // Sign-in runs only for a non-empty id and only when the presenter is not limited
                // to reading the id. If a bound terminal number exists and differs from the id, an
                // error is shown and the flow stops.
                if(!TextUtils.isEmpty(deviceId) && !isOnlyGetDeviceId){
                    if(Terminal.posInfo?.posNo!=null && Terminal.posInfo?.posNo?:"" != deviceId){
                        view?.showCommonError("不是该用户绑定的终端")
                        return
                    }
                    let {User.phoneNum?.let {
                        // deviceId is sent as both the terminal serial and the PSAM card number.
                        // If User.phoneNum is null, no request is made and nothing further
                        // happens.
                        sign("199020", it, deviceId!!, deviceId!!, "000001")
                    }}
                }
            }
            1015 -> {
                isConnectingBt = false
                // The cast relies on 1015 events carrying a CommonError, as onPosCommonError posts
                // them.
                val error = event.`object` as CommonError
                handleError(error.code,error.msg)
            }
            1004 -> {
                isConnectingBt = false
                view?.showCommonError("设备断开连接")
            }
            1007 -> {
                view?.showSwipeAnimation()
            }
            1009 -> {
                // A null device is still passed to the view. Only a non-null device stops the scan
                // and starts a connection to its address.
                val posDevice = event.`object` as PosBtDevice?
                view?.onFoundMatchDevice(posDevice)
                posDevice?.let {
                    posStopSearch()
                    posConnectBtDevice(it.address)
                }
            }
            1005->{
                view?.showSearchDeviceAnimation()
            }
            // Three shapes arrive under 1006. A single PosBtDevice is appended if its name is new.
            // A list with msg "0" replaces the matched-device list. A list with msg "1" replaces
            // the system-device list. Each case sends the view the full current name list.
            1006 -> {
                val posDevice = event.`object`
                val msg = event.msg
                if(posDevice != null && posDevice is PosBtDevice){
                    if (!foundDeviceNameSet.contains(posDevice.name)) {
                        foundDeviceNameSet.add(posDevice.name)
                        foundDeviceList.add(posDevice)
                        val nameList = foundDeviceList.map { it.name }.toMutableList()
                        view?.onFoundBtDevice(nameList)
                    }
                }else if(posDevice is MutableList<*> && msg == "0"){
                    // A list result replaces every earlier single result.
                    foundDeviceList.clear()
                    foundDeviceNameSet.clear()
                    foundDeviceList.addAll(posDevice as MutableList<PosBtDevice>)

                    val nameList = ArrayList<String>()
                    for (device in posDevice as MutableList<PosBtDevice>) {
                        nameList.add(device.name)
                    }
                    view?.onFoundBtDevice(nameList)
                }else if(posDevice is MutableList<*> && msg == "1"){
                    // System devices are kept apart from foundDeviceList.
                    // posConnectBtDevice(position) uses them only when foundDeviceList is too
                    // short for the position.
                    foundSystemDeviceList.clear()
                    foundSystemDeviceList.addAll(posDevice as MutableList<BluetoothDevice>)
                    val nameList = ArrayList<String>()
                    for (device in posDevice as MutableList<BluetoothDevice>) {
                        nameList.add(device.name)
                    }
                    view?.onFoundBtDevice(nameList)
                }
            }
            // For trade type 304, only a card with cardType 2 is accepted, and any non-empty IC
            // data must pass PayUtils.quickPayContactLessCheckIcData; otherwise the flow stops
            // here. After that, a terminal reporting a keyboard computes the MAC at once. Without
            // one, the view is asked for a PIN for the card number, and a PIN arriving as event
            // 1001 resumes the flow.
            1002 -> {
                //获取到刷卡数据
                swipeCardInfo = event.`object` as SwipeCardInfo?
                if(posOrder?.tradeType?.type == 304){
                    if(swipeCardInfo==null || swipeCardInfo?.cardType != 2){
                        view?.showLimitQuickPayContactLess()
                        return
                    }
                    if(!swipeCardInfo?.icData.isNullOrEmpty() && !PayUtils.quickPayContactLessCheckIcData(swipeCardInfo?.icData)){
                        // When the IC data check fails, a CommonEvent with code 1001 goes to other
                        // subscribers before the error is shown.
                        EventBus.getDefault().post(CommonEvent(1001,null))
                        view?.showCommonError("")
                        return
                    }
                }
                // Terminal.posInfo must be set by the time card data arrives, or the !! throws.
                if(Terminal.posInfo!!.isHasKeyboard){
                    calMac()
                }else{
                    swipeCardInfo?.cardNumber?.let {
                        view?.activityInputPwd(it)
                    }
                }
            }
            1001 -> {
                // Ignored if no card has been read, since the PIN is stored on swipeCardInfo
                // before the MAC is requested.
                swipeCardInfo?.let {
                    it.pin = event.msg
                    calMac()
                }
            }
            1008 -> {
                // Tells the model the device is no longer connected and clears the connect flag,
                // so a new connection can be started.
                posCommunicationModel.posDeviceConnected(false)
                isConnectingBt = false
                view?.showCommonError("蓝牙连接已断开")
            }
            1011 -> {
                macData = event.msg
                // An empty MAC stops the flow. Otherwise tag59 is requested only when a PIN has
                // been stored on the card info; if not, the user is asked to enter one.
                if (TextUtils.isEmpty(macData)) {
                    view?.showCommonError("mac计算错误")
                }else{
                    if(swipeCardInfo?.pin != null){
                        posCommunicationModel.posTag59()
                    }else{
                        view?.showCommonError("请输入交易密码，若无密码请输入任意6位数字")
                    }
                }
            }
            1003 -> {
                tag59 = event.msg
                // Trade types whose isBmTrade is true are submitted at once with no signature. All
                // others open the signature screen first.
                if(posOrder?.tradeType?.isBmTrade() == true){
                    // posOrder is non-null here, because the safe-call chain could only return
                    // true with a non-null order.
                    trade(posOrder,null)
                }else{
                    //签字
                    view?.activitySignature()
                }
            }
            1012 -> {
                val workingKey = event.msg?.toBoolean()?:false
                // Once the keys are written, card reading starts with the order amount. If the
                // amount is missing, the branch returns and card reading never starts.
                if(workingKey) posCommunicationModel.posSwipeCard(posOrder?.tradeAmount?:return)
                else view?.showCommonError("写入密钥失败")
            }
            1016 ->{
                val transData = event.`object` as TransData
                val code = transData.code
                val msg = transData.msg
                val obj = transData.obj
                // Pass-through codes from onTransData are handled as follows. 501 stores a
                // non-empty msg as VariableFile.PSAM. 502 forwards the order amount as extra
                // action 101. 503 to 505 map to actions 102 to 104. 603 shows msg as a toast. 601,
                // 602 and any other code do nothing.
                if(code == 501 && !TextUtils.isEmpty(msg)) {
                    VariableFile.PSAM = msg
                }else if(code == 502){
                    //设置金额
                    posOrder?.tradeAmount?.let {
                        var params = HashMap<String, String>()
                        params["amount"] = it
                        posCommunicationModel.doExtraAction(101, params)
                    }
                } else if (code == 503) {
                    posCommunicationModel.doExtraAction(102, null)
                } else if (code == 504) {
                    posCommunicationModel.doExtraAction(103, null)
                } else if (code == 505) {
                    posCommunicationModel.doExtraAction(104, null)
                } else if (code == 601) {

                } else if (code == 602) {

                } else if (code == 603) {
                    view?.showToast(msg)
                }
            }
        }
    }

    /**
     * 更新工作密钥
     */
    private fun updateWorkKey() {
        // Reads VariableFile.posWorkKey with no null check. Both callers reach this point only
        // after checking the key (the cached shortcut) or setting it (sign-in).
        view?.posUpdateWorkKey()
        posCommunicationModel.posUpdateWorkingKey(VariableFile.posWorkKey.desKey,VariableFile.posWorkKey.pinKey,VariableFile.posWorkKey.macKey)
    }

    /**
     * Sends the sign-in request. On success the response is parsed by SaxParser, and the trimmed
     * ENCRYPTKEY, PINKEY and MACKEY values are cached together with deviceId as the work key, then
     * written to the terminal. If the parser returns null, nothing is shown.
     */
    private fun sign(tranCode:String,phoneNum:String,terminalSn:String,PSAMCardNo:String,terminalSerialNO:String){
        posTransactionModel.signRequest(tranCode, phoneNum, terminalSn, PSAMCardNo,
                terminalSerialNO, object : UenDataResponseListener<String>{
            override fun onStart(d: Disposable) {

            }

            override fun onSuccess(t: String) {
                val map = SaxParser.parser(t)
                map?.let {
                    val androidKey = it["ENCRYPTKEY"]?.trim()
                    val desKey = it["PINKEY"]?.trim()
                    val macKey = it["MACKEY"]?.trim()
                    // All four values must be non-empty. One blank key rejects the whole response
                    // instead of caching a partial key.
                    if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(androidKey) && !TextUtils.isEmpty(desKey) && !TextUtils.isEmpty(macKey)) {
                        VariableFile.posWorkKey = PosWorkKey(deviceId!!,androidKey!!,desKey!!,macKey!!)
                        KLog.d(tag, "[sign success]")
                        updateWorkKey()
                    } else {
                        view?.showCommonError("签到数据异常")
                    }
                }
            }

            override fun onError(throwable: ApiException) {
                view?.showCommonError("签到失败")
            }

        })
    }


    /**
     * 发起交易
     * 传入pos 交易类型， 交易参数
     */
    override fun trade(order: PosOrder,signBase64:String?) {
        // Card fields come from TradeParamsGenerator only when both card data and a MAC exist;
        // otherwise the request carries only the signature, if there is one. The generated map is
        // copied into a HashMap so that ELESIGNA can be added.
        var dataMap = if(swipeCardInfo!=null && macData!=null){
            HashMap(TradeParamsGenerator().generate(order, swipeCardInfo!!, macData!!, tag59))
        }else{
            HashMap<String, String>()
        }
        if(signBase64!=null){
            dataMap["ELESIGNA"] = signBase64
        }
        view?.showTradingAnimation()
        posTransactionModel.trade(order.tradeType, dataMap, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {

            }

            override fun onSuccess(t: String) {
                val map = SaxParser.parser(t)
                map?.let {
                    // Card number and bind status are stored globally before the result is
                    // checked, even when RSPCOD is missing.
                    VariableFile.quickPayReturnCardNo = it["CARDNO"]
                    VariableFile.quickPayBindStatus = it["CARDBINDSTATUS"]
                    val code = it["RSPCOD"]
                    val msg = it["RSPMSG"]
                    val balance = it["BALINF"]
                    // No result reaches the view when RSPCOD is absent from the response.
                    code?.let {
                        view?.showTradeResult(true, it, msg, balance,swipeCardInfo?.cardNumber)
                    }
                }
            }

            override fun onError(throwable: ApiException) {
                // A ServerException cause is reported as a failed trade with the server's code and
                // message. Any other error shows only the exception's string.
                if(throwable.cause is ServerException){
                    val code = (throwable.cause as ServerException).code
                    val msg = throwable.msg
                    code?.let {
                        view?.showTradeResult(false, it.toString(), msg,"",swipeCardInfo?.cardNumber)
                    }
                }else{
                    view?.showCommonError(throwable.toString())
                }

            }
        })
    }


    /**
     * 触发刷卡
     */
    override fun posSwipeCard(amount: String) {
        posCommunicationModel.posSwipeCard(amount)
    }

    /**
     * 销毁
     */
    override fun posDestroy() {
        // Clears card, MAC and id state, but not tag59 or the device lists. Unregistering stops
        // all further events, so this must run once the presenter is finished.
        macData = null
        deviceId = null
        swipeCardInfo = null
        posCommunicationModel.posDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun calMac(){
        posCommunicationModel.posCalMac(null)
    }

    override fun posInit(posOrder: PosOrder?) {
        // Without an application context the model is not initialised and the view gets no init
        // result, but the business type is still set.
        val initResult = DzgPlusApplication.appContext?.
                let { posCommunicationModel.posInit(it,posOrder,PosCommunicationListener()) }
        setBusinessType(posOrder?.tradeType)
        if(initResult!=null) view?.posInitResult(initResult)
    }

    override fun posScanBtDevice() {
        DzgPlusApplication.appContext?.let {
            posCommunicationModel.posScanBtDevice(it)
        }
    }

    override fun posStopSearch() {
        posCommunicationModel.posStopSearch()
    }

    override fun posMatchBtDevice(terminalSn: String) {
        DzgPlusApplication.appContext?.let {
            posCommunicationModel.posMatchBtDevice(it,terminalSn)
        }
    }

    override fun posConnectBtDevice(position: Int) {
        // position indexes the name list last sent to the view. Matched devices take precedence,
        // and the system list is used only when the matched list is too short. Example: with 0
        // matched and 3 system devices, position 2 connects to the third system device.
        if(foundDeviceList.size > position){
            //说明是一个posBtDevice的列表
            posConnectBtDevice(foundDeviceList[position].address)
        }else if(foundSystemDeviceList.size > position){
            posConnectBtDevice(foundSystemDeviceList[position].address)
        }else{
            view?.showCommonError("蓝牙设备匹配失败，请重新操作")
        }
    }

    override fun posEncPin(pin: String, map: MutableMap<String, String>?) {
        posCommunicationModel.posEncPin(pin,map)
    }

    /**
     * 连接蓝牙设备
     */
    private fun posConnectBtDevice(btDevice: String?){
        KLog.d(tag,"posConnectBtDevice isConnectingBt=$isConnectingBt")
        // Repeat requests are ignored while a connection is pending. The flag is cleared by the
        // 1014, 1015, 1004 and 1008 events and set again only for a non-null address.
        if(isConnectingBt){
            return
        }
        if(btDevice!=null){
            isConnectingBt = true
            posCommunicationModel.posConnectBtDevice(btDevice)
        }else{
            view?.showCommonError("匹配蓝牙设备地址错误，请重新操作")
        }
    }

    /**
     * 根据pos业务类型设置BusinessType
     */
    private fun setBusinessType(posTradeType: PosTradeType?) {
        // Maps the order's trade type to a BusinessType stored in the global PosConfig. Null and
        // unlisted types, 304 among them, become NONE.
        val bt = when (posTradeType?.type) {
            200,
            201 -> {
                //开通
                BusinessType.DEPOSIT_TERMINAL_PAY
            }
            100 -> {
                //收款
                BusinessType.COMMON_RECEIVABLE
            }
            202 -> {
                BusinessType.CASHBACK_PAY
            }
            300 -> {
                //快捷支付
                BusinessType.QUICK_PAY_A
            }
            301 -> {
                //快捷支付升级
                BusinessType.QUICK_PAY_UPGRADE
            }
            302 -> {
                BusinessType.QUICK_PAY_B
            }
            303 -> {
                BusinessType.QUICK_PAY_C
            }
            403 -> {
                //余额查询
                BusinessType.BALANCE_QUERY
            }
            401 -> {
                //汇款
                BusinessType.CARD_TRANSFER
            }
            400 -> {
                //信用卡还款
                BusinessType.CREDIT_REPAY
            }
            402 -> {
                //手机充值
                BusinessType.PHONE_RECHARGE
            }
            else -> {
                //其他
                BusinessType.NONE
            }
        }
        PosConfig.businessType = bt
    }

    /**
     * 处理pos通信错误
     */
    private fun handleError(code: Int, msg: String?){
        // Code 102 cancels the current transaction in the model, and code 104 marks the device as
        // disconnected. For any code, a non-null message is then shown.
        when(code){
            102 -> {
                posCommunicationModel.cancelTrans()
            }
            104 -> {
                posCommunicationModel.posDeviceConnected(false)
            }
        }
        msg?.let { view?.showCommonError(it) }
    }

    /**
     * Holds no reference to the presenter. Each callback only logs and posts a UenPosEventV2 on
     * the default bus, so every registered subscriber receives it, and handling moves to the main
     * thread in onEventMainThread.
     */
    class PosCommunicationListener : IPosCommonListener{

        val tag = "PosCommunicationListener"

        /**
         * 返回pin
         */
        override fun onReturnBlockedPin(pin: String?) {
            KLog.d(tag,"[onReturnBlockedPin]")
            val posEvent = UenPosEventV2(1001, pin)
            EventBus.getDefault().post(posEvent)
        }
        /**
         * 刷卡回调函数 刷卡数据
         */
        override fun onSwipeCardData(cardInfo: SwipeCardInfo?) {
            KLog.d(tag,"[onSwipeCardData] cardType = ${cardInfo?.cardType}")
            val posEvent = UenPosEventV2(1002, cardInfo)
            EventBus.getDefault().post(posEvent)
        }

        /**
         * 获取tag59数据回调函数 tag59
         */
        override fun onReturnTag59(tag59: String?) {
            KLog.d(tag,"[onReturnTag59] tag59 = $tag59")
            val posEvent = UenPosEventV2(1003, tag59)
            EventBus.getDefault().post(posEvent)
        }

        /**
         * 未找到可匹配的蓝牙设备
         */
        override fun onNotFoundDevice() {
            KLog.d(tag,"==== [onNotFoundDevice] ====")
            val posEvent = UenPosEventV2(1004)
            EventBus.getDefault().post(posEvent)
        }

        /**
         * 开始搜索设备
         */
        override fun onStartScanningDevice() {
            KLog.d(tag,"==== [onStartScanningDevice] ====")
            val posEvent = UenPosEventV2(1005)
            EventBus.getDefault().post(posEvent)
        }

        /**
         * 设备搜索返回结果 posBtDevice
         */
        override fun onFoundBtDevice(device: PosBtDevice?) {
            KLog.d(tag,"[onReturnBlockedPin] device = ${device?.address}")
            if(device!=null){
                // Null devices are dropped here, so a 1006 event with a single device always
                // carries a non-null object.
                val posEvent = UenPosEventV2(1006,device)
                EventBus.getDefault().post(posEvent)
            }
        }

        /**
         * 设备搜索返回结果 posBtDevice's List
         */
        override fun onFoundBtDevice(devices: List<PosBtDevice>?) {
            KLog.d(tag,"[onFoundBtDevice] devices size = ${devices?.size}")
            if(devices!=null){
                // msg "0" marks the list as PosBtDevice items. The system-device callback uses
                // "1", and the presenter casts each list by that marker.
                val posEvent = UenPosEventV2(1006,"0",devices)
                EventBus.getDefault().post(posEvent)
            }
        }

        /**
         * 等待刷卡
         */
        override fun onWaitingCard() {
            KLog.d(tag,"==== [onWaitingCard] ====")
            val posEvent = UenPosEventV2(1007)
            EventBus.getDefault().post(posEvent)
        }

        /**
         * 透传信息回调
         */
        override fun onTransData(code: Int, msg: String?, obj: Any?) {
            KLog.d(tag,"[onTransData] code = $code")
            val transData = TransData(code,msg,obj)
            val posEvent = UenPosEventV2(1016, transData)
            EventBus.getDefault().post(posEvent)
        }

        /**
         * 断开蓝牙连接
         */
        override fun onDisconnectedDevice(connect: Boolean) {
            KLog.d(tag,"==== [onDisconnectedDevice] ====")
            val posEvent = UenPosEventV2(1008)
            EventBus.getDefault().post(posEvent)
        }

        /**
         * 系统搜索蓝牙设备回调
         */
        override fun onFoundSystemBtDevice(devices: List<BluetoothDevice>?) {
            KLog.d(tag,"[onFoundSystemBtDevice] devices = ${devices?.size}")
            if(devices!=null){
                val posEvent = UenPosEventV2(1006,"1",devices)
                EventBus.getDefault().post(posEvent)
            }
        }

        /**
         * 搜索蓝牙设备结果
         */
        override fun onSearchResult(isSuc: Boolean, device: PosBtDevice?) {
            KLog.d(tag,"[onSearchResult] isSuc = $isSuc")
            // Posted whether or not the search succeeded; isSuc is only logged.
            val posEvent = UenPosEventV2(1009,device)
            EventBus.getDefault().post(posEvent)
        }

        /**
         * 获取设备id回调函数
         */
        override fun getDeviceId(deviceId: String?) {
            KLog.d(tag,"[getDeviceId] deviceId = $deviceId ")
            val posEvent = UenPosEventV2(1010,deviceId)
            EventBus.getDefault().post(posEvent)
        }

        /**
         * 计算mac
         */
        override fun onReturnCalMac(macData: String?) {
            KLog.d(tag,"[onReturnCalMac] macData = $macData")
            val posEvent = UenPosEventV2(1011,macData)
            EventBus.getDefault().post(posEvent)
        }

        /**
         * 更新秘钥
         */
        override fun updateWorkingKeyResult(result: Boolean) {
            KLog.d(tag,"[updateWorkingKeyResult] result = $result")
            // The Boolean is sent as text, and onEventMainThread turns it back with toBoolean.
            val posEvent = UenPosEventV2(1012,result.toString())
            EventBus.getDefault().post(posEvent)
        }

        /**
         * 连接蓝牙设备回调
         */
        override fun onConnectedDevice(result: Boolean) {
            KLog.d(tag,"[onConnectedDevice] result = $result")
            val posEvent = UenPosEventV2(1014,result.toString())
            EventBus.getDefault().post(posEvent)
        }

        /**
         * 错误异常回调集合
         */
        override fun onPosCommonError(code: Int, msg: String?) {
            KLog.d(tag,"[onPosCommonError] code = $code msg = $msg")
            // Code and message are packed together because the event has only one object slot.
            val posEvent = UenPosEventV2(1015, CommonError(code,msg))
            EventBus.getDefault().post(posEvent)
        }
    }

    /**
     * Carriers for the object slot of 1015 and 1016 events. The presenter casts to these types
     * when it reads those statuses.
     */
    data class CommonError(val code : Int , val msg : String?)
    data class TransData(val code : Int , val msg : String? , val obj : Any?)

}
