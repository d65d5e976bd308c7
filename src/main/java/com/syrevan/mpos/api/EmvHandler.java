package com.syrevan.mpos.api;

import com.syrevan.mpos.listener.OnCardWritebackListener;
import com.syrevan.mpos.listener.OnEmvProcessListener;
import com.syrevan.mpos.listener.OnLoadEmvAttributeListener;
import com.syrevan.mpos.listener.OnOperateListener;
import com.syrevan.mpos.module.EmvAttributeEntity;
import com.syrevan.mpos.module.EmvOnlineEntity;
import com.syrevan.mpos.utils.Event;

/**
 * emv module
 */

public interface EmvHandler {

    /**
     * set tlv data
     *
     * @param tlvData
     * @param listener {@link OnLoadEmvAttributeListener}
     */
    void setTlv(byte[] tlvData, OnLoadEmvAttributeListener listener) throws Exception;

    /**
     * get tlv data
     *
     * @param listener {@link OnLoadEmvAttributeListener}
     */
    void getTlv(OnLoadEmvAttributeListener listener);

    /**
     * start emv process
     *
     * @param emvAttribute    {@link EmvAttributeEntity}
     * @param processListener {@link OnEmvProcessListener}
     */
    void startEmvProcess(EmvAttributeEntity emvAttribute, OnEmvProcessListener processListener) throws Exception;

    /**
     * 载入公钥
     * @param operateCode {@link Event.OperateCodeEnum}
     * @param pdata public key model
     */
    void loadPublicKey(Event.OperateCodeEnum operateCode, byte[] pdata, OnOperateListener onOperateListener) throws Exception;

    /**
     * 载入AID
     * @param operateCode {@link Event.OperateCodeEnum}
     * @param pdata AID data
     */
    void loadAID(Event.OperateCodeEnum operateCode, byte[] pdata, OnOperateListener onOperateListener) throws Exception;

    /**
     * IC卡数据回写
     */
    void onICCardWriteback(EmvOnlineEntity emvOnlineEntity, OnCardWritebackListener itacbackListener) throws Exception;
}
