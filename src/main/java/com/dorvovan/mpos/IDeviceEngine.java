package com.dorvovan.mpos;

/**
 * Only isConnected answers directly; every other request returns void. Matching replies such as
 * onGetSN, onCalculatMAC and onReturnTag59 are declared in IDeviceEngineListener.
 */
public interface IDeviceEngine {
    /**
     * 销毁设备对象
     */
    void destroySDK();

    /**
     * 断开蓝牙连接
     */
    void disConnectDevice();

    /**
     * 获取终端信息
     */
    void getTerminalInfo();

    /**
     * 取终端序列号
     */
    void getSN();

    /**
     * 获取当前连接状态
     *
     * @return 蓝牙设备连接状态。true：连接   false：未连接 断开
     */
    boolean isConnected();

    /**
     * 计算MAC
     *
     * @param usrString 需要计算的值
     */
    void calculateMAC(String usrString);

    /**
     * 发送授权码处理结果
     *
     * @param usrString 包括商户号、机子号（16字节）、第三方交易号（16字节）、主机返回授权码 BCD（2字节）、主机返回信息（20字节）
     */
    void sendOnlineProcessResult(String usrString);

    /**
     * 更新3DES的工作密钥
     *
     * @param tpkWithKCV TPK密钥
     * @param masterKey  正式环境的Key 需要自己填写符合协议的数据。
     * @param pinKey     pinKey 传入格式为：pinKey + mac校验加 + macKey + mac校验值
     */
    void updateWorkingKey(String tpkWithKCV, String masterKey, String pinKey);

    /**
     * 获取刷卡信息
     *
     * @param usrString 8 字节 BCD 格式， “20” 格式， 如 20180802；6 字节"HHMMss"格
     *                  式，比如 12 点 34 分 56 秒， 则为 “123456”
     *                  触发交易函数。先发交易，然后尝试读卡。
     */
    void startTrade(String usrString, String amount, int timout);

    /**
     * 搜索蓝牙
     *
     * @param devicetype 设备类型    "S" -只搜S设备
     *                   "R" -只搜R设备 "" - 搜所有设备
     * @param timout     超时间长
     *                   开始搜素
     */
    void searchBtDevice(String devicetype, int timout);

    /**
     * 停止搜索蓝牙
     * 停止搜索蓝牙函数
     */
    void stopSearchDevice();

    /**
     * 连接蓝牙
     * 连接蓝牙函数
     *
     * @param deviceName 设备名  如 N86_0545
     */
    void connectDevice(String deviceName);


    /**
     * 获取Tag域内容
     *
     * @param usrString 请求参数
     */
    void getTag59(String usrString);


}
