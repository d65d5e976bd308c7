/*
 * Requests the reader's device information with command FF00, P1 04 and no data, then parses the
 * BER-TLV reply into an MPosDeviceInfo. Each known tag is looked up in the parsed dictionary and,
 * when present, decoded into one field: most as ASCII text, some as hex strings or raw bytes, and
 * the capability bitmap as MPosCapability. Absent tags leave the field at its MPosDeviceInfo
 * default, and the filled object goes to the listener.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Dictionary;

/**
 * 获取设备基本信息
 */
public class GetDeviceInfo extends BaseCommandCell {


    public BasicReaderListeners.GetDeviceInfoListener onGetDeviceInfoListener=null;

    /**
     * 构造GetDeviceInfo对象
     */
    public   GetDeviceInfo()
    {
        // With nothing in map the frame is "FF00", "0400", length "0000", then "00".
        super("FF00");
        this.setP1((byte)0x04);
        this.setP2((byte)0x00);
    }


    @Override
    protected void processResponseData() {

        Dictionary<String,TlvEntryWrapper> deviceInfoMap=parseRespDataToMap();

        MPosDeviceInfo mPosDeviceInfo=new MPosDeviceInfo();

        TlvEntryWrapper mEntry=deviceInfoMap.get("FF1C");
        // The manufacturer code is set only for a value of exactly one byte; otherwise it stays
        // null.
        if(mEntry!=null && mEntry.getValue()!=null &&  mEntry.getValue().length==1) {
            mPosDeviceInfo.manufacturerCode=(mEntry.getValue()[0]);
        }

        mEntry=deviceInfoMap.get("FF21");
        if(mEntry!=null) {
            try {
                // An encoding failure is only printed, leaving deviceSN at "".
                mPosDeviceInfo.deviceSN=(new String(mEntry.getValue(), "US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        mEntry=deviceInfoMap.get("FF22");
        if(mEntry!=null) {
            try {
                mPosDeviceInfo.pinpadSN=(new String(mEntry.getValue(), "US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        mEntry=deviceInfoMap.get("FF26");
        if(mEntry!=null) {
            try {
                if(mEntry.getValue()!=null)
                {
                    mPosDeviceInfo.userSoftVer=(new String(mEntry.getValue(), "US-ASCII"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        mEntry=deviceInfoMap.get("FF27");
        if(mEntry!=null) {
            try {
                mPosDeviceInfo.ctrlSoftVer=(new String(mEntry.getValue(), "US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        mEntry=deviceInfoMap.get("FF28");
        if(mEntry!=null) {
            try {
                mPosDeviceInfo.bootSoftVer=(new String(mEntry.getValue(), "US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        mEntry=deviceInfoMap.get("FF2A");
        if(mEntry!=null) {
            try {
                mPosDeviceInfo.filesysSoftVer=(new String(mEntry.getValue(), "US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        mEntry=deviceInfoMap.get("FF53");
        if(mEntry!=null) {
            try {
                // Unlike the text tags, FF53 is kept as a hex string of its bytes.
                mPosDeviceInfo.terminalSn=(StringUtil.byte2HexStr( mEntry.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mEntry=deviceInfoMap.get("FF76");
        if(mEntry!=null) {
            try {
                mPosDeviceInfo.clientSN=(new String(mEntry.getValue(), "US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        mEntry=deviceInfoMap.get("FF29");
        if(mEntry!=null) {
            try {
                mPosDeviceInfo.hardwareVer=(new String(mEntry.getValue(), "US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        mEntry=deviceInfoMap.get("FF1E");
        if(mEntry!=null) {
            try {
                mPosDeviceInfo.hardwareSN=(new String(mEntry.getValue(), "US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        mEntry=deviceInfoMap.get("FF69");
        if(mEntry!=null) {
            // Version data from FF69, like FF6A below, is stored as raw bytes, not decoded.
            mPosDeviceInfo.emvParamVersion=(mEntry.getValue());
        }

        mEntry=deviceInfoMap.get("DF01");
        TlvEntryWrapper  mEntryMac=deviceInfoMap.get("DF35");
        // Both DF01 and DF35 fill ksn; when both are present the DF35 value, assigned second,
        // wins.
        if(mEntry!=null) {
            mPosDeviceInfo.ksn=(StringUtil.byte2HexStr(mEntry.getValue()));

        }
        if(mEntryMac!=null) {
            mPosDeviceInfo.ksn=(StringUtil.byte2HexStr(mEntryMac.getValue()));
        }

        mEntry=deviceInfoMap.get("FF6A");
        if(mEntry!=null) {
            mPosDeviceInfo.publicKeyVersion=(mEntry.getValue());
        }

        mEntry=deviceInfoMap.get("FF2F");
        if(mEntry!=null && mEntry.getValue()!=null && mEntry.getValue().length>0) {
            // At least one byte is required because MPosCapability reads the first byte.
            mPosDeviceInfo.capability=(new MPosCapability(mEntry.getValue()));
        }

        mEntry=deviceInfoMap.get("FF30");
        if(mEntry!=null && mEntry.getValue()!=null && mEntry.getValue().length>0) {
            // The first byte is signed, so 0x64 gives "100" but 0xC8 gives "-56".
            mPosDeviceInfo.electPercent=(String.valueOf(mEntry.getValue()[0]));
        }

        mEntry=deviceInfoMap.get("FF1F");
        if(mEntry!=null) {
            try {
                mPosDeviceInfo.productModel=(new String(mEntry.getValue(), "US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Fields the reply lacked keep their defaults ("" for most strings, null for ksn,
        // terminalSn, clientSN and the byte arrays), so listeners must allow for them.
        if(onGetDeviceInfoListener!=null)
        {
            onGetDeviceInfoListener.onGetDeviceInfoSucc(mPosDeviceInfo);
        }

    }
}
