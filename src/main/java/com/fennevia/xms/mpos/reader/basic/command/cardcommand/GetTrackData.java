/*
 * Requests magnetic track data under command FF8A with ucP1 4, either as plain text or as
 * ciphertext depending on needEncTrack. The flag is read twice. toBytes turns it into ucP2 (1 or
 * 0) and adds the optional random and key index from mPosTrackParameter. processResponseData uses
 * it to choose which reply tags to read, so changing needEncTrack between building a request and
 * handling its reply makes the reply be read under the other set of tags.
 */
package com.fennevia.xms.mpos.reader.basic.command.cardcommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Dictionary;

public class GetTrackData extends BaseCommandCell {
    // 是否需要加密
    public boolean needEncTrack = false;
    // 磁道加密参数
    public MPosTrackParameter mPosTrackParameter = null;
    //获取磁道明文的listener
    public BasicReaderListeners.GetTrackDataPlainListener getTrackDataPlainListener = null;
    //获取磁道密文的listener
    public BasicReaderListeners.GetTrackDataCipherListener getTrackDataCipherListener = null;

    public GetTrackData() {
        super("FF8A");
        this.ucP1 = (byte)4;
    }

    @Override
    public byte[] toBytes() {
        if(needEncTrack) {
            ucP2 = (byte)1;
        } else {
            ucP2 = (byte)0;
        }
        map.put("FF1C", "01");
        // The random goes into FF40 as hex only when it has at least one byte; a null or empty
        // array leaves the tag out.
        if(mPosTrackParameter.getRandom() != null && mPosTrackParameter.getRandom().length > 0) {
            map.put("FF40", StringUtil.byte2HexStr(mPosTrackParameter.getRandom()));
        }
        // The index is a boxed Byte, so null means no FF44 tag; a set index is sent as a single
        // byte in hex.
        if(mPosTrackParameter.getTrackKeyIndex() != null) {
            map.put("FF44", StringUtil.byte2HexStr(new byte[] {mPosTrackParameter.getTrackKeyIndex()}));
        }
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Dictionary<String, TlvEntryWrapper> tlvEntries = parseRespDataToMap();
        //如果需要加密，返回加密之后的磁道密文
        if(needEncTrack) {
            // Each value stays null when its tag is missing, and the listeners receive those nulls
            // unchanged.
            String maskedPan = null, track1 = null, track2 = null, track3 = null;
            // 获取掩码后的PAN
            TlvEntryWrapper wrapper = tlvEntries.get("5F24");
            if(wrapper != null) {
                byte[] maskedPanArray = wrapper.getValue();
                try {
                    maskedPan = new String(maskedPanArray, "US-ASCII");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // 加密之后的密文磁道1
            wrapper = tlvEntries.get("FF23");
            if(wrapper != null) {
                byte[] track1Array = wrapper.getValue();
                // Cipher tracks are passed on as hex strings of the raw bytes, not decoded as
                // text.
                track1 = StringUtil.byte2HexStr(track1Array);
            }
            // 加密之后的密文磁道2
            wrapper = tlvEntries.get("FF24");
            if(wrapper != null) {
                byte[] track2Array = wrapper.getValue();
                track2 = StringUtil.byte2HexStr(track2Array);
            }
            // 加密之后的密文磁道3
            wrapper = tlvEntries.get("FF25");
            if(wrapper != null) {
                byte[] track3Array = wrapper.getValue();
                track3 = StringUtil.byte2HexStr(track3Array);
            }
            if(getTrackDataCipherListener != null) {
                getTrackDataCipherListener.onGetTrackDataCipherSucc(track1, track2, track3, maskedPan);
            }
            // 明文listener同样会收到磁道数据
            if(getTrackDataPlainListener != null) {
                getTrackDataPlainListener.onGetTrackDataPlainSucc(track1, track2, track3);
            }
        } else {
            //如果不需要加密，返回明文磁道信息
            String track2 = null, track3 = null, track1 = null;
            // One try covers all three decodes, so an encoding failure skips the remaining tracks
            // and leaves them null, while the listener is still called afterwards.
            try {
                // 磁道1
                TlvEntryWrapper wrapper = tlvEntries.get("FF0B");
                if(wrapper != null) {
                    byte[] track1Array = wrapper.getValue();
                    track1 = new String(track1Array, "US-ASCII");
                }
                // 磁道2
                wrapper = tlvEntries.get("FF0C");
                if(wrapper != null) {
                    byte[] track2Array = wrapper.getValue();
                    track2 = new String(track2Array, "US-ASCII");
                }
                // 磁道3
                wrapper = tlvEntries.get("FF0D");
                if(wrapper != null) {
                    byte[] track3Array = wrapper.getValue();
                    track3 = new String(track3Array, "US-ASCII");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(getTrackDataPlainListener != null) {
                getTrackDataPlainListener.onGetTrackDataPlainSucc(track1, track2, track3);
            }
        }
    }
}
