package com.draromex.protol.android;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;

public class BLECommandController {
    Logger logger = Logger.getInstance(BLECommandController.class);

    public boolean huifu = false;

    private int randomlength = 0;

    /**
     * Handles a swipe response. Byte 5 is the ack code; on 0x00 the fields come from
     * parseStatEmvSwiperThirdEx, then any random suffix is split off the track data and everything
     * is logged. rcvData must hold at least 6 bytes.
     */
    private ReturnData parseStatEmvSwiperSecondEx(byte[] rcvData, int packageIdx, ProtocolType type, Customer cus) {
        ReturnData result = new ReturnData();
        result.setReceiveData(rcvData);
        byte ackResultCode = rcvData[5];
        result.setAckResult(ackResultCode);
        boolean[] controlFlag = new boolean[8];
        if (ackResultCode == 0x00) {// 执行成功
            // The result object is replaced here, so the receive data and ack code set above
            // survive only if the called parser sets them again.
            result = parseStatEmvSwiperThirdEx(rcvData);
            logger.debug("刷卡数据解析完成，正返回显示到界面");
            // A non-success ack from the detailed parse returns before any track data is
            // rewritten.
            if (result.getAckResult() != 0x00) {// 非成功或者取消操作，则直接返回
                return result;
            }
            // 正执行刷卡返回
        } else if (ackResultCode == 0x00) {
            logger.debug("已刷卡，返回刷卡数据");
            // 控制标志
            byte[] controlFlags = {rcvData[8], rcvData[9], rcvData[10], rcvData[11]};
            result.setControlFlag(controlFlags);
            // 卡类型
            byte cardType = rcvData[12];
            result.setCardType(cardType);
            // 磁道数据长度
            byte cardDataLength = rcvData[13];
            result.setCardDataLength(cardDataLength);
            // 磁道数据
            byte[] cardData = new byte[cardDataLength];
            System.arraycopy(rcvData, 14, cardData, 0, cardData.length);
            result.setCardData(cardData);

            String controlFlagBinStr = Util.byteToBinaryStr(controlFlags[0]);
            char[] controlFlagChar = controlFlagBinStr.toCharArray();
            for (int i = 7; i >= 0; i--) {//遍历控制标志(每一个BIT),并依次赋值
                if (controlFlagChar[i] == '1') {
                    controlFlag[7 - i] = true;
                } else {
                    controlFlag[7 - i] = false;
                }
            }
            int idx = 14 + cardDataLength;
            if (controlFlag[7]) { // 是否上送磁道密文长度
                logger.debug("终端上送磁道密文长度");
                byte[] cardTrackEncypedLengths = new byte[3];// 三磁道密文长度
                System.arraycopy(rcvData, idx, cardTrackEncypedLengths, 0, cardTrackEncypedLengths.length);
                result.setCardTrackEncypedLength(cardTrackEncypedLengths);
                idx = idx + cardTrackEncypedLengths.length;
            } else {
                logger.debug("终端不上送磁道密文长度");
            }

            if (controlFlag[3]) { // 是否上送磁道原始长度
                logger.debug("终端上送磁道的原始长度");
                byte[] cardTrackLengths = new byte[3];// 三磁道长度
                System.arraycopy(rcvData, idx, cardTrackLengths, 0, cardTrackLengths.length);
                result.setCardTrackLength(cardTrackLengths);
                idx = idx + cardTrackLengths.length;
            } else {
                logger.debug("终端不上送磁道的原始长度");
            }

            byte[] cardValidDate = new byte[4];// 卡有效期
            System.arraycopy(rcvData, idx, cardValidDate, 0, cardValidDate.length);
            result.setCardValidDate(cardValidDate);
            idx = idx + cardValidDate.length;
            byte cardNoLength = rcvData[idx];// 卡号长度
            result.setCardNoLength(cardNoLength);
            idx = idx + 1;
            byte[] cardNo = new byte[cardNoLength];// 卡号
            System.arraycopy(rcvData, idx, cardNo, 0, cardNo.length);
            result.setCardNoData(cardNo);
            idx = idx + cardNo.length;
            if (!controlFlag[5]) { // PAN字段控制位 0
                byte[] pan = new byte[8];
                System.arraycopy(rcvData, idx, pan, 0, pan.length);
                result.setPan(pan);
                idx = idx + pan.length;
            }

            byte ksnLength = rcvData[idx];// KSN长度
            result.setKsnLength(ksnLength);
            idx = idx + 1;
            byte[] ksn = new byte[ksnLength];// KSN
            System.arraycopy(rcvData, idx, ksn, 0, ksn.length);
            result.setKsn(ksn);
            idx = idx + ksn.length;
            if (controlFlag[1]) { // MAC控制字段位opt01不为0 ，这里才有MAC字段
                byte[] mac = new byte[8];// mac
                System.arraycopy(rcvData, idx, mac, 0, mac.length);
                result.setMac(mac);
            }

        }

        byte[] ksnHexByte = result.getKsn();
        String ksnHex = "";
        if (ksnHexByte != null) {
            ksnHex = Util.BinToHex(ksnHexByte, 0, ksnHexByte.length);
        }

        String cardDataHex = "";
        byte[] cardData = result.getCardData();
        if (cardData != null) {
            cardDataHex = Util.BinToHex(cardData, 0, cardData.length);
        }

        byte[] trackEnLen = result.getCardTrackEncypedLength();
        // 磁道长度默认取密文长度，若上送了原始长度则以原始长度为准
        byte track1len = 0, track3len = 0;
        int track2nlen = 0;
        // Lengths are signed bytes, so a length above 127 shows as negative; for example, 0x90
        // reads as -112.
        if (trackEnLen != null && trackEnLen.length >= 3) {
            track1len = trackEnLen[0];
            track2nlen = trackEnLen[1];
            track3len = trackEnLen[2];
        }

        byte[] trackLen = result.getCardTrackLength();
        if (trackLen != null && trackLen.length >= 3) {
            track1len = trackLen[0];
            track2nlen = trackLen[1];
            track3len = trackLen[2];
        }

        String randomHex = "";
        byte[] randomData = result.getRandomData();
        if (randomData != null) {
            randomHex = Util.BinToHex(randomData, 0, randomData.length);
        }
        String cardNoHex = "";
        byte[] cardNo = result.getCardNoData();
        if (cardNo != null) {
            // The card number and expiry bytes are read as characters, not hex, using the platform
            // default charset.
            cardNoHex = new String(cardNo);
        }
        String cardPan = "";
        byte[] panHexByte = result.getPan();
        if (panHexByte != null) {
            cardPan = Util.BinToHex(panHexByte, 0, panHexByte.length);
        }
        String cardValidDateHex = "";
        byte[] cardValidDate = result.getCardValidDate();
        if (cardValidDate != null) {
            cardValidDateHex = new String(cardValidDate);
        }

        String macHex = "";
        byte[] mac = result.getMac();
        if (mac != null) {
            macHex = Util.BinToHex(mac, 0, mac.length);
        }

        byte cardType = result.getCardType();
        byte[] cardSeriNo = result.getCardSeriNo();
        byte[] ic55 = result.getIc55Data();

        // If bit 0x10 of the first control byte is clear, random data is appended to the track
        // data and is split off here.
        if ((result.getControlFlag()[0] & 0x10) != 0x10) {// 0x10不上送磁道的随机数
            logger.debug("磁道原始数据:" + cardDataHex);
            // For these customers the random value comes from its own field, and the track data is
            // only re-encoded.
            if (cus != null && (cus == Customer.HAN_YIN || cus == Customer.HAN_XIN)) {
                randomHex = Util.BinToHex(result.getRandom());
                result.setRandomData(Util.HexToBin(randomHex));
            } else if (type == null || type == ProtocolType.PROTOCOL_32) {
                randomHex = cardDataHex.substring(cardDataHex.length() - (randomlength << 1));
                result.setRandomData(Util.HexToBin(randomHex));
                cardDataHex = cardDataHex.substring(0, cardDataHex.length() - (randomlength << 1));
            }
            // This runs for every branch in this block, so the track data is always rebuilt from
            // cardDataHex.
            result.setCardData(Util.HexToBin(cardDataHex));// 截掉随机数后的磁道数据
        } else {
            logger.debug("磁道明文");
        }

        logger.debug("ksn:" + ksnHex);
        logger.debug("磁道:" + cardDataHex);
        logger.debug("1磁道长度:" + track1len);
        logger.debug("2磁道长度:" + track2nlen);
        logger.debug("zhong lan test");
        logger.debug("3磁道长度:" + track3len);
        logger.debug("随机数:" + randomHex);
        logger.debug("卡号:" + cardNoHex);
        if (cardPan != null) {
            logger.debug("PAN:" + cardPan);
        }
        logger.debug("卡有效期:" + cardValidDateHex);
        if (macHex != null) {
            logger.debug("MAC:" + macHex);
        }
        logger.debug("卡类型:" + cardType);
        if (cardSeriNo != null) {
            logger.debug("卡序列号:" + Util.BinToHex(cardSeriNo, 0, cardSeriNo.length));
        }
        if (ic55 != null) {
            logger.debug("IC卡55域数据:" + Util.BinToHex(ic55, 0, ic55.length));
        }

        // This needs the encrypted-length array, because indexes 1 and 2 are read directly.
        // Encrypted lengths count bytes and are doubled into hex characters. Plain lengths already
        // count characters. For example, 24 encrypted bytes give the first 48 characters as track
        // 2, and a plain length of 37 keeps 37 of them.
        if (huifu) {
            byte cardTrackEncryptLength = result.getCardTrackEncypedLength()[1];
            String cardTrackEncrypt = cardDataHex.substring(0, ((result.getCardTrackEncypedLength()[1]) << 1));
            logger.debug("2磁道密文长度:" + cardTrackEncryptLength + "2磁道明文长度:" + track2nlen);
            logger.debug("2磁道密文" + cardTrackEncrypt);
            logger.debug("2磁道明文" + cardTrackEncrypt.substring(0, track2nlen));
            byte track3EncryptLength = result.getCardTrackEncypedLength()[2];
            if (track3EncryptLength > 0) {

                String track3encrypt = cardDataHex.substring((cardTrackEncryptLength) << 1);
                logger.debug("3磁道密文长度:" + track3EncryptLength + "3磁道明文长度:" + track3len);
                logger.debug("3磁道密文" + track3encrypt);
                logger.debug("3磁道明文" + track3encrypt.substring(0, track3len));
                result.setCardData(Util.HexToBin(cardTrackEncrypt.substring(0, track2nlen) + track3encrypt.substring(0, track3len)));
            } else {
                // An odd character count is rounded up so HexToBin gets whole bytes; 37 becomes
                // 38.
                if (track2nlen % 2 == 1) {
                    logger.debug("2磁道为奇数补0");
                    track2nlen++;
                    cardTrackEncrypt += 0;
                }
                result.setCardData(Util.HexToBin(cardTrackEncrypt.substring(0, track2nlen)));
            }

            // The encrypted lengths are replaced by the plain lengths in slots 1 and 2, cast to
            // byte. Slot 0 stays 0.
            byte[] temp = new byte[3];
            temp[1] = (byte) track2nlen;
            temp[2] = (byte) track3len;
            result.setCardTrackEncypedLength(temp);
        }

        return result;
    }
}
