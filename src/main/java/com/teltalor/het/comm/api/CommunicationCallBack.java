package com.teltalor.het.comm.api;

/**
 * Passed to openDevice and exchangeData. onReceive gives raw bytes that the caller parses.
 */
public interface CommunicationCallBack {
    /**
     * 发送成功回调
     */
    void onSendOK();

    /**
     * 接收指令回调，指令的长度，错误码等信息的分析，需要在回调中自行解析
     *
     * @param data
     */
    void onReceive(byte[] data);

    /**
     * 传输错误回调
     */
    void onError(int errorCode, String errorString);

    /**
     * 超时回调
     */
    void onTimeout();

    /**
     * 进度回调
     *
     * @param data
     */
    void onProgress(byte[] data);

}
