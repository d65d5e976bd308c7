/*
 * Decodes response frames from a card-reading device into CommandReturn objects. Parse_Preliminary
 * splits a raw frame into a version byte, two command bytes, a result code, a data field whose
 * length sits in bytes 6 and 7, and an optional check value, then verifies the frame against
 * check_key. The other parsers take that data field from Return_RecvData, or a byte array passed
 * in, and walk it with a running offset, copying length-prefixed or fixed-size pieces into
 * CommandReturn fields. parse_EmvSwiper and parse_ExtCtrlOper choose which pieces are present from
 * leading flag bytes, and the track parsers split buffers on 0xFF separators. Most parsers stop
 * and return the partly filled object once a declared length would pass the end of the buffer, so
 * fields after that point keep whatever they held before.
 */
package com.draromex.protol.android;

import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;
import com.draromex.android.lib.TypeConversion;

import java.util.Arrays;

/**
 * Holds one verification key and a logger; apart from check_key, no state is kept between calls,
 * and every parse method writes its results into the CommandReturn it is given or, in
 * Parse_Preliminary, one it creates.
 */
public class CommandAnalyze {
    /**
     * Result codes for Return_Result. Within this class only RESULT_DATALENERR is assigned, by
     * Parse_Preliminary for frames shorter than the 8-byte header; a failed verification there
     * uses the literal -2 instead of one of these constants.
     */
    public static byte RESULT_TIMEOUT=0x01;
    public static byte RESULT_CRCERR=-1;
    public static byte RESULT_EXIT=0x0a;
    public static byte RESULT_DATALENERR=-9;

    private Logger logger = Logger.getInstance(CommandAnalyze.class);

    /**
     * Key for frame verification, shared by Parse_ReturnCheck and Parse_Preliminary. When null,
     * Parse_ReturnCheck returns null and Parse_VerifyResult accepts every frame. Parse_Preliminary
     * reads it on each call, so replacing it through setcheck_key affects only frames parsed
     * afterwards.
     */
    private byte[] check_key = null;

    /**
     * Keeps the array reference as given; passing null turns verification off until setcheck_key
     * supplies a key.
     */
    public CommandAnalyze(byte[] key) {
        this.check_key = key;
    }

    /**
     * Stores the data field as the entered amount by reference, so Return_Cash and Return_RecvData
     * end up pointing at the same array; a null data field leaves Return_Cash as it was.
     */
    private CommandReturn Parse_Cash(CommandReturn mCommandReturn) {

        if (mCommandReturn.Return_RecvData != null) {
            mCommandReturn.Return_Cash = mCommandReturn.Return_RecvData;
            logger.debug("用户输入金额" + Util.BinToHex(mCommandReturn.Return_Cash, 0, mCommandReturn.Return_Cash.length));
        }
        return mCommandReturn;
    }

    /**
     * Reads a combined-operation block: for OperNum 2 or 3 a length-prefixed card number, then a
     * length-prefixed track ciphertext, then for any non-zero OperNum a PIN block with no length
     * byte, and finally an 8-byte PSAM number, a 10-byte terminal serial and an 8-byte MAC. A null
     * block returns the object unchanged.
     */
    private CommandReturn Parse_ConOper(int OperNum, byte[] ConOper_Data, CommandReturn mCommandReturn) {
        int offset = 0;
        int tempLen = 0;
        if(ConOper_Data == null) return mCommandReturn;
        final int MaxListlen = ConOper_Data.length;

        // Only operations 2 and 3 carry a card number; for other values the track length byte is
        // the first byte of the block.
        if (OperNum == 2 || OperNum == 3) {
            tempLen = Util.UnB(ConOper_Data[offset]);
            offset++;

            // A card number longer than the bytes that remain ends parsing here, before any track,
            // PIN or trailer field is set.
            if (offset + tempLen > MaxListlen) return mCommandReturn;

            if (tempLen != 0) {
                mCommandReturn.Return_CardNo = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_CardNo, 0, tempLen);
                offset += tempLen;
                logger.debug("输入卡号：" + Util.BinToHex(mCommandReturn.Return_CardNo, 0, tempLen));
            }
        }

        // The track ciphertext length byte is read for every OperNum, at whatever offset the
        // optional card number left.
        tempLen = Util.UnB(ConOper_Data[offset]);
        offset++;

        if (offset + tempLen > MaxListlen) return mCommandReturn;

        if (tempLen != 0) {
            mCommandReturn.Return_PSAMTrack = new byte[tempLen];
            System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMTrack, 0, tempLen);
            offset += tempLen;
            logger.debug("磁道密文：" + Util.BinToHex(mCommandReturn.Return_PSAMTrack, 0, tempLen));
        }

        if (OperNum != 0) {
            // The PIN has no length byte; it takes everything between the track and the fixed
            // 26-byte trailer (8 + 10 + 8). Example: a 40-byte block with OperNum 1 and a track
            // length byte of 5 puts offset at 6, so the PIN is 40 - 6 - 26 = 8 bytes (6..13), the
            // PSAM number 14..21, the serial 22..31 and the MAC 32..39.
            tempLen = MaxListlen - offset - 8 - 10 - 8;
            if (offset + tempLen > MaxListlen) return mCommandReturn;

            // When the trailer alone fills or exceeds the rest of the block, tempLen is zero or
            // negative and no PIN is stored.
            if (tempLen > 0) {
                mCommandReturn.Return_PSAMPIN = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMPIN, 0, tempLen);
                offset += tempLen;
                logger.debug("密码：" + Util.BinToHex(mCommandReturn.Return_PSAMPIN, 0, tempLen));
            }
        }

        // Each trailer field is bounds-checked on its own, so a short trailer still keeps the
        // fields parsed before it.
        if (offset + 8 > MaxListlen) return mCommandReturn;

        mCommandReturn.Return_PSAMNo = new byte[8];
        System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMNo, 0, 8);
        offset += 8;
        logger.debug("PSAM卡号：" + Util.BinToHex(mCommandReturn.Return_PSAMNo, 0, 8));

        if (offset + 10 > MaxListlen) return mCommandReturn;

        mCommandReturn.Return_TerSerialNo = new byte[10];
        System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_TerSerialNo, 0, 10);
        offset += 10;
        logger.debug("终端序列号：" + Util.BinToHex(mCommandReturn.Return_TerSerialNo, 0, 10));

        if (offset + 8 > MaxListlen) return mCommandReturn;

        mCommandReturn.Return_PSAMMAC = new byte[8];
        System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMMAC, 0, 8);
        logger.debug("MAC：" + Util.BinToHex(mCommandReturn.Return_PSAMMAC, 0, 8));

        return mCommandReturn;
    }

    /**
     * Takes the first 8 bytes of the data field as the PSAM number and, when present, the next 10
     * as the terminal serial. Unlike the other simple parsers, missing or short data clears both
     * fields instead of leaving them untouched.
     */
    private CommandReturn Parse_PSAMNo(CommandReturn mCommandReturn) {
        if(mCommandReturn.Return_RecvData == null || mCommandReturn.Return_RecvData.length < 8) {
            mCommandReturn.Return_PSAMNo = null;
            mCommandReturn.Return_TerSerialNo = null;
            return mCommandReturn;
        }

        int offset = 0;
        byte[] byteTemp = new byte[8];
        System.arraycopy(mCommandReturn.Return_RecvData, offset, byteTemp, 0, 8);
        offset += 8;
        mCommandReturn.Return_PSAMNo = byteTemp;
        logger.debug("返回卡号：" + Util.BinToHex(mCommandReturn.Return_PSAMNo, 0, mCommandReturn.Return_PSAMNo.length));

        // 18 is the 8-byte PSAM number plus the 10-byte serial; with 8 to 17 bytes only the PSAM
        // number is kept and the serial is cleared.
        if(mCommandReturn.Return_RecvData.length < 18) {
            mCommandReturn.Return_TerSerialNo = null;
            return mCommandReturn;
        }

        byteTemp = new byte[10];
        System.arraycopy(mCommandReturn.Return_RecvData, offset, byteTemp, 0, 10);
        mCommandReturn.Return_TerSerialNo = byteTemp;
        logger.debug("返回终端号："
                + Util.BinToHex(mCommandReturn.Return_TerSerialNo, 0, mCommandReturn.Return_TerSerialNo.length));

        return mCommandReturn;
    }

    /**
     *
     * 将返回命令的校验值解析出来
     *
     * @param RecvData 命令数据
     * @return 校验值，未设置校验密钥时为null
     */
    private byte[] Parse_ReturnCheck(byte[] RecvData) {
        // Reads bytes 0 and 1 as a big-endian frame length i and returns the four bytes starting
        // two before it. Example: 0x00 0x1C gives i = 28, so bytes 26..29 are returned and the
        // frame must hold at least 30 bytes; for a frame exactly i + 2 long these are the same
        // last four bytes Parse_VerifyResult compares.
        int RecvLen = 0;
        int i = 0;

        if (this.check_key != null) {
            byte[] check = new byte[4];

            RecvLen = Util.UnB(RecvData[0]);
            i = (RecvLen << 8);
            RecvLen = Util.UnB(RecvData[1]);
            i += RecvLen;

            // Rejects lengths below 2, which would make the copy start before index 0, and lengths
            // whose four-byte window would run past the end.
            if (i < 2 || i + 2 > RecvData.length) return null;
            System.arraycopy(RecvData, i - 2, check, 0, 4);
            return check;
        }
        return null;
    }

    /**
     *
     * 将返回命令解析成字节
     *
     * @param RecvData 命令数据
     * @return 解析返回命令
     */
    private byte[] Parse_ReturnCmd(byte[] RecvData) {
        // The command code is the two bytes at indexes 3 and 4; the caller must have checked the
        // frame has at least 5 bytes.
        byte[] byteTemp = new byte[2];

        System.arraycopy(RecvData, 3, byteTemp, 0, 2);
        return byteTemp;
    }

    /**
     *
     * 解析数据域
     *
     * @param RecvData 命令数据
     * @return 数据域
     */
    private byte[] Parse_ReturnData(byte[] RecvData) {
        // Bytes 6 and 7 hold the data length, high byte first. Example: 0x00 0x10 gives 16, so
        // bytes 8..23 are copied and the frame must be at least 24 bytes long.
        int datalength=0;
        datalength =Util.UnB(RecvData[6]);
        datalength = (datalength << 8)+Util.UnB(RecvData[7]);

        // A zero length, or one that runs past the frame, yields null, so Return_RecvData is null
        // both for empty data and for a truncated frame.
        if (datalength != 0 && 8 + datalength <= RecvData.length) {
            byte[] byteTemp = new byte[datalength];
            System.arraycopy(RecvData, 8, byteTemp, 0, datalength);
            return byteTemp;
        }
        return null;
    }

    /**
     *
     * 解析命令的版本号
     *
     * @param RecvData 命令数据
     * @return 命令的版本号
     */
    private byte Parse_ReturnVersion(byte[] RecvData) {
        // The version is the single byte at index 2; there is no length check here,
        // Parse_Preliminary guarantees at least 8 bytes.
        return RecvData[2];
    }

    /**
     * Splits a clear track buffer on 0xFF bytes: the run before the first 0xFF becomes one track,
     * the 0xFF run is skipped, and the next run up to the following 0xFF becomes a second track.
     * Example: 19 data bytes, two 0xFF, 30 data bytes and one 0xFF give Track2 of 19 bytes and
     * Track3 of 30 bytes.
     */
    private void Parse_TrackNoPan(byte[] ByteTemp, CommandReturn mCommandReturn) {
        int offset = 0;

        if (ByteTemp == null) return;

        // With no 0xFF at all the whole buffer becomes the first track and the second is empty; a
        // leading 0xFF gives an empty first track.
        while (offset < ByteTemp.length && ByteTemp[offset] != -1)
            offset++;

        byte[] trackByte = new byte[offset];
        System.arraycopy(ByteTemp, 0, trackByte, 0, offset);

        while (offset < ByteTemp.length && ByteTemp[offset] == -1)
            offset++;

        // trackLen starts at the first byte after the separator run and scans to the next 0xFF or
        // the end; subtracting offset afterwards turns that end index into a length.
        int trackLen = offset;
        while (trackLen < ByteTemp.length && ByteTemp[trackLen] != -1)
            trackLen++;

        trackLen -= offset;
        byte[] cardTrack = null;
        if (trackLen != 0) {
            cardTrack = new byte[trackLen];
            System.arraycopy(ByteTemp, offset, cardTrack, 0, trackLen);
        }

        // A first segment of 21 bytes or more is treated as track 3, a shorter one as track 2;
        // either way an empty first segment still stores an empty array.
        if (trackByte.length >= 21) {
            mCommandReturn.Return_Track3 = trackByte;
            logger.debug("三磁道数据：" + Util.BinToHex(mCommandReturn.Return_Track3, 0, mCommandReturn.Return_Track3.length));
        } else {
            mCommandReturn.Return_Track2 = trackByte;
            logger.debug("二磁道数据：" + Util.BinToHex(mCommandReturn.Return_Track2, 0, mCommandReturn.Return_Track2.length));
        }

        // A non-empty second segment overwrites Return_Track3, including any value set just above
        // when the first segment was 21 bytes or longer.
        if (cardTrack != null) {
            mCommandReturn.Return_Track3 = cardTrack;
            logger.debug("三磁道数据：" + Util.BinToHex(mCommandReturn.Return_Track3, 0, mCommandReturn.Return_Track3.length));
        }
    }

    /**
     * Stores the data field as user input by reference; null data leaves Return_Userinput as it
     * was.
     */
    private CommandReturn Parse_UserInput(CommandReturn mCommandReturn) {
        if (mCommandReturn.Return_RecvData != null) {
            mCommandReturn.Return_Userinput = mCommandReturn.Return_RecvData;
            logger.debug("用户输入" + Util.BinToHex(mCommandReturn.Return_Userinput, 0, mCommandReturn.Return_Userinput.length));
        }
        return mCommandReturn;
    }

    /**
     * Accepts any frame when no key is set. Otherwise the last four bytes are the expected check
     * value and the input is everything from index 2 up to, but not including, those four bytes.
     * Example: a 30-byte frame compares bytes 26..29 against DESede.Checkmac of bytes 2..25 (24
     * bytes) with the key.
     */
    private boolean Parse_VerifyResult(byte[] RecvDate, byte[] CHECK_KEY) {
        if (CHECK_KEY == null) return true;

        byte[] CheckDataCrc = new byte[4];
        // Parse_Preliminary only calls this for frames of at least 8 bytes, so the input length
        // (length - 6) is at least 2.
        byte[] CrcCompare = new byte[RecvDate.length - 6];

        System.arraycopy(RecvDate, RecvDate.length - 4, CheckDataCrc, 0, 4);
        System.arraycopy(RecvDate, 2, CrcCompare, 0, RecvDate.length - 6);

        // Any exception from the check computation is printed and treated as a mismatch, so the
        // frame is reported as failing verification rather than the error propagating.
        try {
            byte[] CrcMd5 = DESede.Checkmac(CrcCompare, CHECK_KEY);
            boolean result = Arrays.equals(CheckDataCrc, CrcMd5);
            if (result) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores the whole data field as the card number by reference; null data leaves Return_CardNo
     * unchanged.
     */
    public CommandReturn Parse_Cardno(CommandReturn mCommandReturn) {
        if (mCommandReturn.Return_RecvData != null) {
            mCommandReturn.Return_CardNo = mCommandReturn.Return_RecvData;
            logger.debug("card no=" + Util.BinToHex(mCommandReturn.Return_CardNo, 0, mCommandReturn.Return_CardNo.length));
        }

        return mCommandReturn;
    }

    /**
     * Splits a buffer into track ciphertext and a trailing 8-byte PAN. Example: 24 bytes give a
     * 16-byte Return_PSAMTrack (0..15) and Return_PAN from bytes 16..23; exactly 8 bytes give an
     * empty track. Null or shorter input changes nothing.
     */
    public CommandReturn Parse_DES(byte[] trackBuff, CommandReturn mCommandReturn) {
        if (trackBuff == null || trackBuff.length < 8) return mCommandReturn;

        mCommandReturn.Return_PSAMTrack = new byte[trackBuff.length - 8];
        System.arraycopy(trackBuff, 0, mCommandReturn.Return_PSAMTrack, 0, trackBuff.length - 8);
        logger.debug("磁道密文=" + Util.BinToHex(mCommandReturn.Return_PSAMTrack, 0, mCommandReturn.Return_PSAMTrack.length));

        mCommandReturn.Return_PAN = new byte[8];
        System.arraycopy(trackBuff, trackBuff.length - 8, mCommandReturn.Return_PAN, 0, 8);
        logger.debug("PAN=" + Util.BinToHex(mCommandReturn.Return_PAN, 0, mCommandReturn.Return_PAN.length));

        return mCommandReturn;
    }

    /**
     * Stores the data field as Return_DataEnc by reference; null data leaves the field unchanged.
     */
    public CommandReturn Parse_GetDataEnc(CommandReturn mCommandReturn) {
        if (mCommandReturn.Return_RecvData != null) {
            mCommandReturn.Return_DataEnc = mCommandReturn.Return_RecvData;
            logger.debug("返回的DataEnc:" + Util.BinToHex(mCommandReturn.Return_DataEnc, 0, mCommandReturn.Return_DataEnc.length));
        }
        return mCommandReturn;
    }

    /**
     * Stores the data field as Return_PSAMMAC by reference; null data leaves the field unchanged.
     */
    public CommandReturn Parse_GetMAC(CommandReturn mCommandReturn) {
        if (mCommandReturn.Return_RecvData != null) {
            mCommandReturn.Return_PSAMMAC = mCommandReturn.Return_RecvData;
            logger.debug("返回的MAC:" + Util.BinToHex(mCommandReturn.Return_PSAMMAC, 0, mCommandReturn.Return_PSAMMAC.length));
        }
        return mCommandReturn;
    }

    /**
     * Unlike the other simple parsers this takes the PIN bytes as a parameter instead of reading
     * Return_RecvData, and keeps the array by reference.
     */
    public CommandReturn Parse_PIN(byte[] RecvData, CommandReturn mCommandReturn) {

        if (RecvData == null) return mCommandReturn;

        mCommandReturn.Return_PSAMPIN = RecvData;
        logger.debug("返回的PIN:" + Util.BinToHex(mCommandReturn.Return_PSAMPIN, 0, mCommandReturn.Return_PSAMPIN.length));
        return mCommandReturn;
    }

    /**
     * Reads an 8-byte PSAM number, a 10-byte terminal ID and an optional length-prefixed version
     * string. Null data leaves every field as it was, while data that is too short clears the
     * fields it cannot fill.
     */
    public CommandReturn Parse_PSAMExtNo(CommandReturn mCommandReturn) {
        if(mCommandReturn.Return_RecvData == null) return mCommandReturn;
        if(mCommandReturn.Return_RecvData.length < 8) {
            mCommandReturn.Return_PSAMNo = null;
            mCommandReturn.Return_TerSerialNo = null;
            mCommandReturn.Return_TerVersion = null;
            return mCommandReturn;
        }

        mCommandReturn.Return_PSAMNo = new byte[8];
        System.arraycopy(mCommandReturn.Return_RecvData, 0, mCommandReturn.Return_PSAMNo, 0, 8);
        logger.debug("PSAM卡号=" + Util.BinToHex(mCommandReturn.Return_PSAMNo, 0, 8));

        if(mCommandReturn.Return_RecvData.length < 18) {
            mCommandReturn.Return_TerSerialNo = null;
            mCommandReturn.Return_TerVersion = null;
            return mCommandReturn;
        }

        mCommandReturn.Return_TerSerialNo = new byte[10];
        System.arraycopy(mCommandReturn.Return_RecvData, 8, mCommandReturn.Return_TerSerialNo, 0, 10);
        logger.debug("   终端ID=" + Util.BinToHex(mCommandReturn.Return_TerSerialNo, 0, 10));

        // Exactly 18 bytes means no version length byte follows, so the version is cleared.
        if(mCommandReturn.Return_RecvData.length <= 18) {
            mCommandReturn.Return_TerVersion = null;
            return mCommandReturn;
        }

        int verLen = 0;
        // The version length is the byte at index 18 and the text starts at 19. Example: a value
        // of 3 takes bytes 19..21 and needs at least 22 bytes; a value that overruns clears
        // Return_TerVersion.
        verLen = Util.UnB(mCommandReturn.Return_RecvData[18]);
        if (19 + verLen > mCommandReturn.Return_RecvData.length) {
            mCommandReturn.Return_TerVersion = null;
            return mCommandReturn;
        }
        // A zero version length leaves Return_TerVersion as it was rather than clearing it.
        if (verLen != 0) {
            mCommandReturn.Return_TerVersion = new byte[verLen];
            System.arraycopy(mCommandReturn.Return_RecvData, 19, mCommandReturn.Return_TerVersion, 0, verLen);
            logger.debug("    版本信息=" + Util.BytesToString(mCommandReturn.Return_TerVersion, 0, mCommandReturn.Return_TerVersion.length));
        }
        return mCommandReturn;
    }


    /**
     * Builds a fresh CommandReturn from a raw frame. Frames under 8 bytes get only
     * RESULT_DATALENERR. The fields are filled from the fixed header first, and the command code
     * is needed before verification because it decides whether a failure counts.
     */
    public CommandReturn Parse_Preliminary(byte[] result) {
        CommandReturn mCommandReturn = new CommandReturn();

        // Eight bytes cover every fixed header index read below (2 through 7); anything shorter is
        // reported as a length error with all other fields left unset.
        if (result == null || result.length < 8) {
            mCommandReturn.Return_Result = RESULT_DATALENERR;
            return mCommandReturn;
        }

        mCommandReturn.Return_Version = Parse_ReturnVersion(result);
        mCommandReturn.Return_Cmd = Parse_ReturnCmd(result);
        mCommandReturn.Return_Result = Parse_ReturnResult(result);
        mCommandReturn.Return_RecvData = Parse_ReturnData(result);
        mCommandReturn.Return_CheckValue = Parse_ReturnCheck(result);

        String cmdStr = TypeConversion.byte2hex(mCommandReturn.Return_Cmd);
        // A frame whose command bytes give the hex text 0200 keeps its device result even when
        // verification fails; any other command has its result replaced on failure.
        if(!Parse_VerifyResult(result, check_key) &&
                !cmdStr.equals("0200")) {
            logger.debug("校验不对返回 FE");
            // -2 is 0xFE as a byte, which matches the log text; it overrides the result byte read
            // from offset 5.
            mCommandReturn.Return_Result = -2;
        }

        return mCommandReturn;
    }


    /**
     * Copies the given bytes into Return_PSAMRandom. A null array returns null, not the object
     * passed in, so callers get no CommandReturn back in that case.
     */
    public CommandReturn Parse_Random(CommandReturn mCommandReturn, byte[] result) {
        if (result == null) return null;

        mCommandReturn.Return_PSAMRandom = new byte[result.length];
        System.arraycopy(result, 0, mCommandReturn.Return_PSAMRandom, 0, result.length);
        logger.debug("返回随机数："
                + Util.BinToHex(mCommandReturn.Return_PSAMRandom, 0, mCommandReturn.Return_PSAMRandom.length));
        return mCommandReturn;
    }

    /**
     *
     * 解析设备返回命令结果
     *
     * @param RecvData 命令数据
     * @return 命令结果
     */
    public byte Parse_ReturnResult(byte[] RecvData)
    {
        // The device result code is the byte at index 5; the array must hold at least 6 bytes,
        // which Parse_Preliminary ensures before calling.
        return RecvData[5];
    }

    /**
     * Splits a pass-through reply: the first byte becomes Return_Order and the remaining bytes,
     * possibly none, are copied into Return_ThroughDate. An empty array leaves both fields
     * unchanged.
     */
    public CommandReturn Parse_ThroughOrders(byte[] result, CommandReturn mCommandReturn) {
        logger.debug("data"+Util.BinToHex(result, 0, result.length));
        if (result.length < 1) return mCommandReturn;
        mCommandReturn.Return_Order=result[0];
        mCommandReturn.Return_ThroughDate=new byte[result.length-1];
        System.arraycopy(result, 1, mCommandReturn.Return_ThroughDate, 0, result.length-1);
        return mCommandReturn;
    }


    /**
     * Like Parse_TrackNoPan, but the last 8 bytes are first taken as the PAN and the 0xFF scans
     * stop before them. Example: a 40-byte buffer puts bytes 32..39 into Return_PAN and splits
     * only bytes 0..31 into tracks. Null or shorter than 8 bytes changes nothing.
     */
    public CommandReturn Parse_Track(byte[] trackBuff,CommandReturn mCommandReturn) {
        if (trackBuff != null && trackBuff.length >= 8) {
            mCommandReturn.Return_PAN = new byte[8];
            System.arraycopy(trackBuff, trackBuff.length - 8, mCommandReturn.Return_PAN, 0, 8);
            logger.debug("PAN：" + Util.BinToHex(mCommandReturn.Return_PAN, 0, mCommandReturn.Return_PAN.length));

            int i = 0;

            // Bounding each scan by length - 8 keeps PAN bytes out of both track segments even
            // when no 0xFF separator is present.
            while (i < trackBuff.length - 8 && trackBuff[i] != -1)
                i++;

            int trackByteLen = i;
            byte[] trackByte = new byte[trackByteLen];
            System.arraycopy(trackBuff, 0, trackByte, 0, trackByteLen);

            while (i < trackBuff.length - 8 && trackBuff[i] == -1)
                i++;

            int trackLen = i;
            while (trackLen < trackBuff.length - 8
                    && trackBuff[trackLen] != -1)
                trackLen++;

            trackLen -= i;
            byte[] cardTrack = null;
            if (trackLen != 0) {
                cardTrack = new byte[trackLen];
                System.arraycopy(trackBuff, i, cardTrack, 0, trackLen);
            }

            // Same rule as Parse_TrackNoPan: 21 bytes or more go to Track3, fewer to Track2, and a
            // non-empty second segment then overwrites Track3.
            if (trackByte.length >= 21) {
                mCommandReturn.Return_Track3 = trackByte;
                logger.debug("三磁道数据：" + Util.BinToHex(mCommandReturn.Return_Track3, 0, mCommandReturn.Return_Track3.length));
            } else {
                mCommandReturn.Return_Track2 = trackByte;
                logger.debug("二磁道数据：" + Util.BinToHex(mCommandReturn.Return_Track2, 0, mCommandReturn.Return_Track2.length));
            }

            if (cardTrack != null) {
                mCommandReturn.Return_Track3 = cardTrack;
                logger.debug("三磁道数据：" + Util.BinToHex(mCommandReturn.Return_Track3, 0, mCommandReturn.Return_Track3.length));
            }

        }
        return mCommandReturn;
    }

    /**
     * Reads a length-prefixed vendor field followed by a length-prefixed terminal ID. Example:
     * bytes 02 v0 v1 04 t0 t1 t2 t3 give a 2-byte vendor and a 4-byte terminal ID. A null array
     * clears both fields.
     */
    public CommandReturn Parse_VT(byte[] result,CommandReturn mCommandReturn){
        int i = 0;
        if(result!=null){
            int VendorDataLen = Util.UnB(result[i]);
            i++;
            if (i + VendorDataLen > result.length) return mCommandReturn;
            // With a zero vendor length nothing is stored and i stays at 1, so the terminal ID
            // length is read from byte 1.
            if(VendorDataLen!=0){
                mCommandReturn.Return_Vendor = new byte[VendorDataLen];
                System.arraycopy(result, i, mCommandReturn.Return_Vendor, 0,VendorDataLen);
                logger.debug("return vendor="+Util.BinToHex(mCommandReturn.Return_Vendor, 0, mCommandReturn.Return_Vendor.length));
                i+=VendorDataLen;
            }
            int TerIDLen = Util.UnB(result[i]);
            i++;
            if (i + TerIDLen > result.length) return mCommandReturn;
            if(TerIDLen!=0){
                mCommandReturn.Return_TerID = new byte[TerIDLen];
                System.arraycopy(result, i, mCommandReturn.Return_TerID, 0,TerIDLen);
                logger.debug("ter id="+Util.BinToHex(mCommandReturn.Return_TerID, 0, mCommandReturn.Return_TerID.length));
            }
        }else{
            mCommandReturn.Return_Vendor=null;
            mCommandReturn.Return_TerID=null;
        }

        return mCommandReturn;
    }

    /**
     * Reads an IC script result: byte 8 is the IC result, byte 9 the script length, the script
     * starts at 10, and any bytes after the script become tag data. Example: 30 bytes with a
     * script length of 5 give a script from bytes 10..14 and 15 bytes of tag data from 15..29.
     */
    public CommandReturn Parse_resuiltScriptIC(byte[] result, CommandReturn mCommandReturn) {
        logger.debug("receiveData"+Util.BinToHex(result, 0, result.length));
        // Under 10 bytes there is no script length byte, so nothing is stored, not even resultIC.
        if (result.length < 10) return mCommandReturn;
        mCommandReturn.resultIC = result[8];
        int scriptLen=Util.UnB(result[9]);
        if (10 + scriptLen > result.length) return mCommandReturn;
        if(scriptLen>0){
            byte[] resuiltScriptIC=new byte[scriptLen];
            System.arraycopy(result, 10, resuiltScriptIC, 0, scriptLen);
            mCommandReturn.resuiltScriptIC = resuiltScriptIC;
            logger.debug("resuiltScriptIC:"+ Util.BinToHex(mCommandReturn.resuiltScriptIC, 0, mCommandReturn.resuiltScriptIC.length));
        }
        // Tag data is not length-prefixed; it is whatever follows the script up to the end of the
        // array.
        if(result.length>(10+scriptLen)){
            int TagLenght=result.length-(10+scriptLen);
            logger.debug("有返回TAG Tag lenght"+TagLenght);
            byte[] resuiltDataIC=new byte[TagLenght];
            System.arraycopy(result, 10+scriptLen, resuiltDataIC, 0, TagLenght);
            mCommandReturn.resuiltDataIC = resuiltDataIC;
            logger.debug("resuiltDataIC:"+ Util.BinToHex(mCommandReturn.resuiltDataIC, 0, mCommandReturn.resuiltDataIC.length));
        }

        return mCommandReturn;
    }
    public CommandReturn parse_EmvSwiper(int OperNum, byte[] ConOper_Data, CommandReturn mCommandReturn) {
        int offset = 0;
        int tempLen = 0;
        if(ConOper_Data == null) return mCommandReturn;
        final int MaxListlen = ConOper_Data.length;

        // Five bytes are needed for the four flag bytes and the card-type byte that are read
        // unconditionally.
        if (MaxListlen < 5) return mCommandReturn;
        byte[] RecannelSign = new byte[4];
        System.arraycopy(ConOper_Data, offset, RecannelSign, 0, RecannelSign.length); //控制标志
        logger.debug("控制标志:"+ Util.BinToHex(RecannelSign, 0, 4));
        offset += 4;
        // Only the low four bits of byte 4 give the card type; the high bits are flags tested
        // separately below.
        mCommandReturn.CardType = ConOper_Data[4] & 0x0F;
        logger.debug("卡类型:"+mCommandReturn.CardType);
        offset += 1;//卡类型
        // Card type 3 has a layout of its own and returns from within this branch; no line of the
        // later branch runs for it.
        if ((ConOper_Data[4] & 0x0F) == 0x03) {//非接卡
            logger.debug("非接卡");
            // Bit 0x20 of the card-type byte is only logged; it changes nothing in the result.
            if((ConOper_Data[4]&0x20) == 0x20) {//存在待上送的脱机交易
                logger.debug("终端是否存在待上送的脱机交易 :是");
            }
            else {
                logger.debug("终端是否存在待上送的脱机交易 :否");
            }
            // With bit 0x10 set, a result byte follows the card type and decides between a full
            // record (1 or 3) and a one-byte rejection reason (2); with it clear, the full record
            // starts at once.
            if((ConOper_Data[4]&0x10) == 0x10){//卡交易方式
                logger.debug("卡交易方式 :脱机\t");
                mCommandReturn.nfcResult = ConOper_Data[offset];offset+=1;//结果
                // Result 1 is marked as an online trade and parsed the same way as the branch
                // where bit 0x10 is clear.
                if(mCommandReturn.nfcResult == 0x01){//联机交易
                    mCommandReturn.tradeTye = TradeType.ONLINE_TRADE;
                    logger.debug("联机交易");

                    // Flag bit 0x08 of byte 1 means a length-prefixed card number is present; it
                    // is stored in Return_CardNo and the same array is also set as
                    // Return_ENCCardNo.
                    if((RecannelSign[1]&0x08)==0x08){//卡号
                        tempLen = Util.UnB(ConOper_Data[offset]);offset+=1;//卡号长度
                        if (offset + tempLen > MaxListlen) return mCommandReturn;
                        mCommandReturn.Return_CardNo = new byte[tempLen];
                        System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_CardNo, 0, tempLen);
                        offset += tempLen;
                        mCommandReturn.Return_ENCCardNo = mCommandReturn.Return_CardNo;
                    } else logger.debug("无卡号");

                    // The track ciphertext is always present here; its length byte covers any
                    // expiry and PAN bytes appended to it, which are cut off below.
                    tempLen = Util.UnB(ConOper_Data[offset]);offset++;//二磁道密文len
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.Return_PSAMTrack = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMTrack, 0, tempLen);
                    offset += tempLen;

                    // Bit 0x04 of flag byte 2 means the last four track bytes are the expiry date;
                    // they are moved into cardexpiryDate and the track is shortened. This runs
                    // before the PAN step, so the PAN comes from the bytes just before the expiry.
                    if((RecannelSign[2]&0x04)==0x04){//卡有效期
                        if (mCommandReturn.Return_PSAMTrack.length < 4) return mCommandReturn;
                        mCommandReturn.cardexpiryDate = new byte[4];

                        byte[] Return_PSAMTrack = new byte[mCommandReturn.Return_PSAMTrack.length - 4];
                        System.arraycopy(mCommandReturn.Return_PSAMTrack, 0, Return_PSAMTrack, 0, Return_PSAMTrack.length);
                        System.arraycopy(mCommandReturn.Return_PSAMTrack, mCommandReturn.Return_PSAMTrack.length-4, mCommandReturn.cardexpiryDate, 0,4);
                        mCommandReturn.Return_PSAMTrack = new byte[Return_PSAMTrack.length];
                        System.arraycopy(Return_PSAMTrack, 0, mCommandReturn.Return_PSAMTrack, 0, Return_PSAMTrack.length);
                    } else {
                        logger.debug("无卡有效期");
                    }


                    // A clear bit 0x20 in flag byte 0 means a PAN is present: the last 8 bytes of
                    // the remaining track become Return_PAN. Example: a 24-byte track with both
                    // expiry and PAN gives expiry from bytes 20..23, PAN from 12..19 and a 12-byte
                    // track (0..11).
                    if((RecannelSign[0]&0x20)==0x20) {//pan
                        logger.debug("没有pan");
                    } else {
                        logger.debug("有pan");
                        if (mCommandReturn.Return_PSAMTrack.length < 8) return mCommandReturn;
                        mCommandReturn.Return_PAN = new byte[8];

                        byte[] Return_PSAMTrack = new byte[mCommandReturn.Return_PSAMTrack.length - 8];
                        System.arraycopy(mCommandReturn.Return_PSAMTrack, 0, Return_PSAMTrack, 0, Return_PSAMTrack.length);
                        System.arraycopy(mCommandReturn.Return_PSAMTrack, mCommandReturn.Return_PSAMTrack.length-8, mCommandReturn.Return_PAN, 0,8);
                        mCommandReturn.Return_PSAMTrack = new byte[Return_PSAMTrack.length];
                        System.arraycopy(Return_PSAMTrack, 0, mCommandReturn.Return_PSAMTrack, 0, Return_PSAMTrack.length);
                    }

                    // Bits 0x80 and 0x08 of flag byte 0 each add a length-prefixed block, stored
                    // as trackLengths and orignalTrackLengths.
                    if((RecannelSign[0]&0x80) == 0x80) {
                        logger.debug("上送了密文磁道长度");
                        tempLen = Util.UnB(ConOper_Data[offset++]);
                        if (offset + tempLen > MaxListlen) return mCommandReturn;
                        mCommandReturn.trackLengths = new byte[tempLen];
                        System.arraycopy(ConOper_Data, offset,
                                mCommandReturn.trackLengths, 0, tempLen);
                        offset+=tempLen;
                    } else logger.debug("没有上送密文磁道长度");

                    if((RecannelSign[0]&0x08) == 0x08) {
                        logger.debug("上送了明文磁道长度");
                        tempLen = Util.UnB(ConOper_Data[offset++]);
                        if (offset + tempLen > MaxListlen) return mCommandReturn;
                        mCommandReturn.orignalTrackLengths = new byte[tempLen];
                        System.arraycopy(ConOper_Data, offset,
                                mCommandReturn.orignalTrackLengths, 0,  tempLen);
                        offset+=tempLen;
                    } else logger.debug("没有上送明文磁道长度");

                    // The PIN block is always present in this layout and is length-prefixed; a
                    // zero length stores an empty array.
                    tempLen = Util.UnB(ConOper_Data[offset]);offset++;//pin_len
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.Return_PSAMPIN= new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMPIN, 0, tempLen);
                    offset += tempLen;

                    // The two bytes after the PIN are skipped without being stored or
                    // bounds-checked; the card serial length byte follows them.
                    offset += 2;//跳过两个字节
                    tempLen = Util.UnB(ConOper_Data[offset]);offset++;//cardSerial_len
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.CardSerial = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.CardSerial, 0, tempLen);
                    offset += tempLen;

                    // CVM is a fixed 3-byte field with no length byte.
                    tempLen = 3;//CVM
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.CVM = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.CVM, 0, tempLen);
                    offset += tempLen;

                    // Bit 0x08 of flag byte 3 adds a fixed 6-byte electronic cash balance.
                    if((RecannelSign[3]&0x08) == 0x08) {//电子现金余额
                        logger.debug("上送了电子现金余额");
                        if (offset + 6 > MaxListlen) return mCommandReturn;
                        mCommandReturn.electronicCashBalances = new byte[6];
                        System.arraycopy(ConOper_Data, offset, mCommandReturn.electronicCashBalances, 0, 6);
                        logger.debug("电子现金余额: "+Util.BinToHex(mCommandReturn.electronicCashBalances, 0, mCommandReturn.electronicCashBalances.length));
                        offset+=6;
                    } else logger.debug("没有上送电子现金余额");

                    // emvDataInfo has a two-byte length, high byte first. Example: 0x01 0x2C gives
                    // 256 + 44 = 300 bytes.
                    tempLen = Util.UnB(ConOper_Data[offset++])*256;
                    tempLen += Util.UnB(ConOper_Data[offset++]);
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.emvDataInfo = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.emvDataInfo, 0, tempLen);
                    offset += tempLen;
                    logger.debug("55域: "+Util.BinToHex(mCommandReturn.emvDataInfo));
                    // Bits 0x10 and 0x20 of flag byte 1 add a length-prefixed PSAM number and
                    // terminal number, in that order.
                    if((RecannelSign[1]&0x10) == 0x10) {//PSAM卡号
                        tempLen = Util.UnB(ConOper_Data[offset]);offset++;
                        if (offset + tempLen > MaxListlen) return mCommandReturn;
                        mCommandReturn.Return_PSAMNo = new byte[tempLen];
                        System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMNo, 0, tempLen);
                        offset += tempLen;
                        logger.debug("psam卡号: "+Util.BinToHex(mCommandReturn.Return_PSAMNo));
                    } else
                        logger.debug("无psam卡号");


                    if((RecannelSign[1]&0x20) == 0x20) {//终端号
                        tempLen = Util.UnB(ConOper_Data[offset]);offset++;
                        if (offset + tempLen > MaxListlen) return mCommandReturn;
                        mCommandReturn.Return_TerSerialNo = new byte[tempLen];
                        System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_TerSerialNo, 0, tempLen);
                        offset += tempLen;
                        logger.debug("终端号: "+Util.BinToHex(mCommandReturn.Return_TerSerialNo));
                    } else
                        logger.debug("无终端号");

                    // Bit 0x02 of flag byte 0 adds a length-prefixed MAC. It is read at offset + 1
                    // without moving offset and the method returns right after, so the MAC must be
                    // the last field.
                    if((RecannelSign[0]&0x02) == 0x02) {//MAC
                        tempLen = Util.UnB(ConOper_Data[offset]);
                        if (offset + 1 + tempLen > MaxListlen) return mCommandReturn;

                        mCommandReturn.Return_PSAMMAC = new byte[tempLen];
                        System.arraycopy(ConOper_Data, offset+1, mCommandReturn.Return_PSAMMAC, 0, tempLen);
                        logger.debug("终端号: "+Util.BinToHex(mCommandReturn.Return_PSAMMAC));
                        return mCommandReturn;
                    }
                    logger.debug("无终端号");
                }else if(mCommandReturn.nfcResult == 0x02) {//脱机遭拒
                    logger.debug("脱机交易拒绝");
                    mCommandReturn.offlineTradeFailExcuse = ConOper_Data[offset];
                    mCommandReturn.tradeTye = TradeType.OFFLINE_TRADE;
                    return mCommandReturn;
                }else if(mCommandReturn.nfcResult == 0x03){//脱机批准
                    mCommandReturn.tradeTye = TradeType.OFFLINE_TRADE;
                    logger.debug("脱机批准");

                    if((RecannelSign[1]&0x08)==0x08){//卡号
                        tempLen = Util.UnB(ConOper_Data[offset]);offset+=1;//卡号长度
                        if (offset + tempLen > MaxListlen) return mCommandReturn;
                        mCommandReturn.Return_CardNo = new byte[tempLen];
                        System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_CardNo, 0, tempLen);
                        offset += tempLen;
                        logger.debug("有卡号");
                        logger.debug("卡号: "+Util.BinToHex(mCommandReturn.Return_CardNo));
                    } else logger.debug("无卡号");

                    tempLen = Util.UnB(ConOper_Data[offset]);offset++;//二磁道密文len
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.Return_PSAMTrack = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMTrack, 0, tempLen);
                    offset += tempLen;

                    if((RecannelSign[2]&0x04)==0x04) {//卡有效期
                        if (mCommandReturn.Return_PSAMTrack.length < 4) return mCommandReturn;
                        mCommandReturn.cardexpiryDate = new byte[4];

                        byte[] Return_PSAMTrack = new byte[mCommandReturn.Return_PSAMTrack.length - 4];
                        System.arraycopy(mCommandReturn.Return_PSAMTrack, 0, Return_PSAMTrack, 0, Return_PSAMTrack.length);
                        System.arraycopy(mCommandReturn.Return_PSAMTrack, mCommandReturn.Return_PSAMTrack.length-4, mCommandReturn.cardexpiryDate, 0,4);
                        mCommandReturn.Return_PSAMTrack = new byte[Return_PSAMTrack.length];
                        System.arraycopy(Return_PSAMTrack, 0, mCommandReturn.Return_PSAMTrack, 0, Return_PSAMTrack.length);


                        logger.debug("卡有效期: "+Util.BinToHex(mCommandReturn.cardexpiryDate));
                    } else {
                        logger.debug("无卡有效期");
                    }
                    if((RecannelSign[0]&0x20)== 0x20) {//pan
                        logger.debug("没有pan");
                    } else {
                        logger.debug("有pan");
                        if (mCommandReturn.Return_PSAMTrack.length < 8) return mCommandReturn;
                        mCommandReturn.Return_PAN = new byte[8];

                        byte[] Return_PSAMTrack = new byte[mCommandReturn.Return_PSAMTrack.length - 8];
                        System.arraycopy(mCommandReturn.Return_PSAMTrack, 0, Return_PSAMTrack, 0, Return_PSAMTrack.length);
                        System.arraycopy(mCommandReturn.Return_PSAMTrack, mCommandReturn.Return_PSAMTrack.length-8, mCommandReturn.Return_PAN, 0,8);
                        mCommandReturn.Return_PSAMTrack = new byte[Return_PSAMTrack.length];
                        System.arraycopy(Return_PSAMTrack, 0, mCommandReturn.Return_PSAMTrack, 0, Return_PSAMTrack.length);

                    }

                    if((RecannelSign[0]&0x80) == 0x80) {
                        logger.debug("上送了密文磁道长度");
                        tempLen = Util.UnB(ConOper_Data[offset++]);
                        if (offset + tempLen > MaxListlen) return mCommandReturn;
                        mCommandReturn.trackLengths = new byte[tempLen];
                        System.arraycopy(ConOper_Data, offset,
                                mCommandReturn.trackLengths, 0, tempLen);
                        offset+=tempLen;
                        logger.debug("trackLengths: "+Util.BinToHex(mCommandReturn.trackLengths));
                    } else logger.debug("没有上送密文磁道长度");

                    if((RecannelSign[0]&0x08) == 0x08) {
                        logger.debug("上送了明文磁道长度");
                        tempLen = Util.UnB(ConOper_Data[offset++]);
                        if (offset + tempLen > MaxListlen) return mCommandReturn;
                        mCommandReturn.orignalTrackLengths = new byte[tempLen];
                        System.arraycopy(ConOper_Data, offset,
                                mCommandReturn.orignalTrackLengths, 0, tempLen);
                        offset+=tempLen;
                        logger.debug("orignalTrackLengths: "+Util.BinToHex(mCommandReturn.orignalTrackLengths));
                    } else logger.debug("没有上送明文磁道长度");

                    tempLen = Util.UnB(ConOper_Data[offset]);offset++;//pin_len
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.Return_PSAMPIN= new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMPIN, 0, tempLen);
                    logger.debug("密码: "+Util.BinToHex(mCommandReturn.Return_PSAMPIN));
                    offset += tempLen;

                    offset += 2;//跳过两个字节
                    tempLen = Util.UnB(ConOper_Data[offset]);offset++;//cardSerial_len
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.CardSerial = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.CardSerial, 0, tempLen);
                    offset += tempLen;
                    logger.debug("卡序列号: "+Util.BinToHex(mCommandReturn.CardSerial));

                    tempLen = 3;//CVM
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.CVM = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.CVM, 0, tempLen);
                    offset += tempLen;
                    logger.debug("CVM: "+Util.BinToHex(mCommandReturn.CVM));

                    if((RecannelSign[3]&0x08) == 0x08) {//电子现金余额
                        if (offset + 6 > MaxListlen) return mCommandReturn;
                        mCommandReturn.electronicCashBalances = new byte[6];
                        System.arraycopy(ConOper_Data, offset, mCommandReturn.electronicCashBalances, 0, 6);
                        offset+=6;
                        logger.debug("电子现金余额: "+Util.BinToHex(mCommandReturn.electronicCashBalances));
                    } else logger.debug("无电子现金余额");

                    tempLen = Util.UnB(ConOper_Data[offset++])*256;
                    tempLen += Util.UnB(ConOper_Data[offset++]);
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.emvDataInfo = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.emvDataInfo, 0, tempLen);
                    offset += tempLen;
                    logger.debug("55域: "+Util.BinToHex(mCommandReturn.emvDataInfo));
                    if((RecannelSign[1]&0x10) == 0x10) {//PSAM卡号
                        tempLen = Util.UnB(ConOper_Data[offset]);offset++;
                        if (offset + tempLen > MaxListlen) return mCommandReturn;
                        mCommandReturn.Return_PSAMNo = new byte[tempLen];
                        System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMNo, 0, tempLen);
                        offset += tempLen;
                        logger.debug("psam卡号: "+Util.BinToHex(mCommandReturn.Return_PSAMNo));
                    } else logger.debug("无psam卡号");


                    if((RecannelSign[1]&0x20) == 0x20) {//终端号
                        tempLen = Util.UnB(ConOper_Data[offset]);offset++;
                        if (offset + tempLen > MaxListlen) return mCommandReturn;
                        mCommandReturn.Return_TerSerialNo = new byte[tempLen];
                        System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_TerSerialNo, 0, tempLen);
                        offset += tempLen;
                        logger.debug("终端号: "+Util.BinToHex(mCommandReturn.Return_TerSerialNo));
                    } else logger.debug("无终端号");
                    if((RecannelSign[0]&0x02) == 0x02) {//MAC
                        tempLen = Util.UnB(ConOper_Data[offset]);
                        if (offset + 1 + tempLen > MaxListlen) return mCommandReturn;

                        mCommandReturn.Return_PSAMMAC = new byte[tempLen];
                        System.arraycopy(ConOper_Data, offset+1, mCommandReturn.Return_PSAMMAC, 0, tempLen);
                        logger.debug("终端号: "+Util.BinToHex(mCommandReturn.Return_PSAMMAC));
                        return mCommandReturn;
                    }
                    logger.debug("无终端号");
                }
            }else {//联机交易
                // With bit 0x10 clear the block carries no result byte; the fields run in the same
                // order and under the same flags as for result 1.
                logger.debug("卡交易方式 :联机\t");
                mCommandReturn.tradeTye = TradeType.ONLINE_TRADE;
                if((RecannelSign[1]&0x08)==0x08){//卡号
                    tempLen = Util.UnB(ConOper_Data[offset]);offset++;//卡号长度
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.Return_CardNo = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_CardNo, 0, tempLen);
                    offset += tempLen;
                    mCommandReturn.Return_ENCCardNo = mCommandReturn.Return_CardNo;
                } else logger.debug("无卡号");

                tempLen = Util.UnB(ConOper_Data[offset]);offset++;//二磁道密文len
                if (offset + tempLen > MaxListlen) return mCommandReturn;
                mCommandReturn.Return_PSAMTrack = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMTrack, 0, tempLen);
                offset += tempLen;

                if((RecannelSign[2]&0x04)==0x04) {//卡有效期
                    logger.debug("有卡有效期");
                    if (mCommandReturn.Return_PSAMTrack.length < 4) return mCommandReturn;
                    mCommandReturn.cardexpiryDate = new byte[4];

                    byte[] Return_PSAMTrack = new byte[mCommandReturn.Return_PSAMTrack.length - 4];
                    System.arraycopy(mCommandReturn.Return_PSAMTrack, 0, Return_PSAMTrack, 0, Return_PSAMTrack.length);
                    System.arraycopy(mCommandReturn.Return_PSAMTrack, mCommandReturn.Return_PSAMTrack.length-4, mCommandReturn.cardexpiryDate, 0,4);
                    mCommandReturn.Return_PSAMTrack = new byte[Return_PSAMTrack.length];
                    System.arraycopy(Return_PSAMTrack, 0, mCommandReturn.Return_PSAMTrack, 0, Return_PSAMTrack.length);

                    logger.debug("卡有效期: "+Util.BinToHex(mCommandReturn.cardexpiryDate));
                } else logger.debug("无卡有效期");

                if((RecannelSign[0]&0x20)== 0x20) {//pan
                    logger.debug("没有pan");
                } else {
                    logger.debug("有pan");
                    if (mCommandReturn.Return_PSAMTrack.length < 8) return mCommandReturn;
                    mCommandReturn.Return_PAN = new byte[8];

                    byte[] Return_PSAMTrack = new byte[mCommandReturn.Return_PSAMTrack.length - 8];
                    System.arraycopy(mCommandReturn.Return_PSAMTrack, 0, Return_PSAMTrack, 0, Return_PSAMTrack.length);
                    System.arraycopy(mCommandReturn.Return_PSAMTrack, mCommandReturn.Return_PSAMTrack.length-8, mCommandReturn.Return_PAN, 0,8);
                    mCommandReturn.Return_PSAMTrack = new byte[Return_PSAMTrack.length];
                    System.arraycopy(Return_PSAMTrack, 0, mCommandReturn.Return_PSAMTrack, 0, Return_PSAMTrack.length);

                }

                if((RecannelSign[0]&0x80) == 0x80) {
                    logger.debug("上送了密文磁道长度");
                    tempLen = Util.UnB(ConOper_Data[offset++]);
                    logger.debug("encTrackLen: "+tempLen);
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.trackLengths = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset,
                            mCommandReturn.trackLengths, 0, tempLen);
                    offset+=tempLen;
                } else logger.debug("没有上送密文磁道长度");

                if((RecannelSign[0]&0x08) == 0x08) {
                    logger.debug("上送了明文磁道长度");
                    tempLen = Util.UnB(ConOper_Data[offset++]);
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.orignalTrackLengths = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset,
                            mCommandReturn.orignalTrackLengths, 0, tempLen);
                    offset+=tempLen;
                    logger.debug("orignalTrackLengths: "+Util.BinToHex(mCommandReturn.orignalTrackLengths));
                } else logger.debug("没有上送明文磁道长度");

                tempLen = Util.UnB(ConOper_Data[offset]);offset++;//pin_len
                if (offset + tempLen > MaxListlen) return mCommandReturn;
                mCommandReturn.Return_PSAMPIN= new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMPIN, 0, tempLen);
                logger.debug("密码: "+Util.BinToHex(mCommandReturn.Return_PSAMPIN));
                offset += tempLen;

                offset += 2;//跳过两个字节
                tempLen = Util.UnB(ConOper_Data[offset]);offset++;//cardSerial_len
                if (offset + tempLen > MaxListlen) return mCommandReturn;
                mCommandReturn.CardSerial = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.CardSerial, 0, tempLen);
                offset += tempLen;
                logger.debug("卡序列号: "+Util.BinToHex(mCommandReturn.CardSerial));

                tempLen = 3;//CVM
                if (offset + tempLen > MaxListlen) return mCommandReturn;
                mCommandReturn.CVM = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.CVM, 0, tempLen);
                offset += tempLen;
                logger.debug("CVM: "+Util.BinToHex(mCommandReturn.CVM));



                if((RecannelSign[3]&0x08) == 0x08) {//电子现金余额
                    logger.debug("上送了电子现金余额");
                    if (offset + 6 > MaxListlen) return mCommandReturn;
                    mCommandReturn.electronicCashBalances = new byte[6];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.electronicCashBalances, 0, 6);
                    logger.debug("电子现金余额: "+Util.BinToHex(mCommandReturn.electronicCashBalances, 0, mCommandReturn.electronicCashBalances.length));
                    offset+=6;
                } else logger.debug("没有上送电子现金余额");

                tempLen = Util.UnB(ConOper_Data[offset++])*256;
                tempLen += Util.UnB(ConOper_Data[offset++]);
                logger.debug("55域长度: "+tempLen);
                if (offset + tempLen > MaxListlen) return mCommandReturn;
                mCommandReturn.emvDataInfo = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.emvDataInfo, 0, tempLen);
                offset += tempLen;
                logger.debug("55域: "+Util.BinToHex(mCommandReturn.emvDataInfo));
                if((RecannelSign[1]&0x10) == 0x10) {//PSAM卡号
                    tempLen = Util.UnB(ConOper_Data[offset]);offset++;
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.Return_PSAMNo = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMNo, 0, tempLen);
                    offset += tempLen;
                    logger.debug("psam卡号: "+Util.BinToHex(mCommandReturn.Return_PSAMNo));
                } else logger.debug("无psam卡号");


                if((RecannelSign[1]&0x20) == 0x20) {//终端号
                    tempLen = Util.UnB(ConOper_Data[offset]);offset++;
                    if (offset + tempLen > MaxListlen) return mCommandReturn;
                    mCommandReturn.Return_TerSerialNo = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_TerSerialNo, 0, tempLen);
                    offset += tempLen;
                    logger.debug("终端号: "+Util.BinToHex(mCommandReturn.Return_TerSerialNo));
                } else logger.debug("无终端号");

                if((RecannelSign[0]&0x02) == 0x02) {//MAC
                    tempLen = Util.UnB(ConOper_Data[offset]);
                    if (offset + 1 + tempLen > MaxListlen) return mCommandReturn;

                    mCommandReturn.Return_PSAMMAC = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset+1, mCommandReturn.Return_PSAMMAC, 0, tempLen);
                    logger.debug("终端号: "+Util.BinToHex(mCommandReturn.Return_PSAMMAC));
                    return mCommandReturn;
                }
                logger.debug("无终端号");
            }

            // A result byte other than 1, 2 or 3 reaches this point with only CardType and
            // nfcResult set.
            return mCommandReturn;
        }
        else {
            // Layout for every card type except 3. Operations 2 and 3 first carry a
            // length-prefixed card number, as in Parse_ConOper.
            if(OperNum == 2 || OperNum == 3)	{
                tempLen = Util.UnB(ConOper_Data[offset]);
                offset++;

                if (offset + tempLen > MaxListlen) return mCommandReturn;

                if (tempLen != 0) {
                    mCommandReturn.Return_CardNo = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_CardNo, 0, tempLen);
                    offset += tempLen;
                    logger.debug("输入卡号：" + Util.BinToHex(mCommandReturn.Return_CardNo, 0, tempLen));
                }
            }

            // With bit 0x08 of flag byte 1 a card-number length byte is read. If bit 0x40 of flag
            // byte 2 is also set, that byte only gates two further length-prefixed fields;
            // otherwise it is the length of Return_ENCCardNo.
            if((RecannelSign[1]&0x08)==0x08){//ENCCardNo
                tempLen = Util.UnB(ConOper_Data[offset]);
                offset++;
                // The first inner field goes to Return_DecCardNo and the second to
                // Return_ENCCardNo; when the outer byte is zero neither is read and offset sits
                // just after it.
                if((RecannelSign[2]&0x40)==0x40) {	//ENC DEC CARD NO
                    logger.debug("客户A卡号密文和明文");
                    if (tempLen != 0) {
                        tempLen = Util.UnB(ConOper_Data[offset]);
                        offset++;
                        if (offset + tempLen > MaxListlen) return mCommandReturn;

                        if (tempLen != 0) {
                            mCommandReturn.Return_DecCardNo = new byte[tempLen];
                            System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_DecCardNo, 0, tempLen);
                            offset += tempLen;
                            logger.debug("客户A卡号密文：" + Util.BinToHex(mCommandReturn.Return_DecCardNo, 0, tempLen));
                        }

                        tempLen = Util.UnB(ConOper_Data[offset]);
                        offset++;
                        if (offset + tempLen > MaxListlen) return mCommandReturn;

                        if (tempLen != 0) {
                            mCommandReturn.Return_ENCCardNo = new byte[tempLen];
                            System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_ENCCardNo, 0, tempLen);
                            offset += tempLen;
                            logger.debug("客户A卡号明文：" + Util.BinToHex(mCommandReturn.Return_ENCCardNo, 0, tempLen));
                        }
                    }

                }else {
                    if (offset + tempLen > MaxListlen) return mCommandReturn;

                    if (tempLen != 0) {
                        mCommandReturn.Return_ENCCardNo = new byte[tempLen];
                        System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_ENCCardNo, 0, tempLen);
                        logger.debug("卡号密文：" + Util.BinToHex(mCommandReturn.Return_ENCCardNo, 0, tempLen));
                        offset += tempLen;
                    }

                }
            }

            // Bit 0x10 of flag byte 0 marks a clear track buffer, which is split by
            // Parse_TrackNoPan. Its length byte also counts the PAN and expiry read afterwards, so
            // they are subtracted. Example: a length byte of 40 with PAN and expiry gives 28 track
            // bytes, followed by 8 PAN bytes and 4 expiry bytes.
            if((RecannelSign[0]&0x10)==0x10) {//二磁道密文
                tempLen = Util.UnB(ConOper_Data[offset]);
                if ((RecannelSign[0] & 0x20) != 0x20) {
                    tempLen -= 8;
                }

                if ((RecannelSign[2] & 0x04) == 0x04) {//有卡有效期 （已包含在二磁长度里面）
                    tempLen -= 4;
                }
                offset += 1;
                // A length byte smaller than the PAN and expiry it is said to include makes
                // tempLen negative; parsing stops instead of allocating a negative-size array.
                if (tempLen < 0 || offset + tempLen > MaxListlen) return mCommandReturn;

                if (tempLen != 0) {
                    byte[] TrackData = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, TrackData, 0, tempLen);
                    Parse_TrackNoPan(TrackData, mCommandReturn);
                    offset += tempLen;
                }

            }else {//二磁道密文
                // Without bit 0x10 the track is kept as ciphertext in Return_PSAMTrack. Bit 0x10
                // of flag byte 2 stops the 8 PAN bytes being subtracted, and bit 0x40 stops the 4
                // expiry bytes being subtracted.
                tempLen = Util.UnB(ConOper_Data[offset]);
                if ((RecannelSign[0] & 0x20) != 0x20) {
                    if((RecannelSign[2]&0x10)==0x10) {//PAN定长8字节，作为独立字段
                        logger.debug("PAN定长8字节,单独作为独立字段");
                    } else
                        tempLen -= 8;

                }

                if ((RecannelSign[2] & 0x04) == 0x04) {//有卡有效期 （已包含在二磁长度里面）
                    if((RecannelSign[2]&0x40)==0x40) {
                        logger.debug("客户A有效期");
                    }else
                        tempLen -= 4;
                }
                offset += 1;
                if (tempLen < 0 || offset + tempLen > MaxListlen) return mCommandReturn;

                if (tempLen != 0) {
                    mCommandReturn.Return_PSAMTrack = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMTrack, 0, tempLen);
                    logger.debug("磁道密文：" + Util.BinToHex(mCommandReturn.Return_PSAMTrack, 0, tempLen));
                    offset += tempLen;
                }

            }

            // The PAN is read as its own 8 bytes after the track whenever bit 0x20 of flag byte 0
            // is clear, whatever the track length byte counted.
            if ((RecannelSign[0] & 0x20) != 0x20) {
                if (offset + 8 > MaxListlen) return mCommandReturn;
                mCommandReturn.Return_PAN = new byte[8];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PAN, 0, 8);
                logger.debug("PAN:" + Util.BinToHex(mCommandReturn.Return_PAN, 0, mCommandReturn.Return_PAN.length));
                offset += 8;
            }

            // The 4-byte expiry follows the PAN, so its position depends on whether a PAN was
            // read.
            if((RecannelSign[2]&0x04)==0x04) {//有卡有效期 （已包含在二磁长度里面）
                if (offset + 4 > MaxListlen) return mCommandReturn;
                mCommandReturn.cardexpiryDate = new byte[4];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.cardexpiryDate, 0, 4);
                logger.debug("卡有效期:"+Util.BinToHex(mCommandReturn.cardexpiryDate, 0, mCommandReturn.cardexpiryDate.length));
                offset+=4;
            }

            // Bit 0x04 of flag byte 3 adds a random value with a one-byte length prefix.
            if ((RecannelSign[3] & 0x04) == 0x04) {//单独上送随机数
                logger.debug("客户B版本单独上送随机数"+ConOper_Data[offset]);
                tempLen = Util.UnB(ConOper_Data[offset]);//随机数长度占一个字节
                offset += 1;
                if (offset + tempLen > MaxListlen) return mCommandReturn;
                mCommandReturn.Return_PSAMRandom = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMRandom, 0, tempLen);
                offset += tempLen;
                logger.debug("客户B版本随机数:"+Util.BinToHex(mCommandReturn.Return_PSAMRandom, 0, mCommandReturn.Return_PSAMRandom.length));
            }



            // Each track-length block is 4 bytes: one byte is skipped and the next three are kept.
            // Example: at offset 50 bytes 51..53 are copied and offset moves to 54.
            if ((RecannelSign[0] & 0x80) == 0x80) {//上送密文磁道长度
                if (offset + 4 > MaxListlen) return mCommandReturn;
                logger.debug("上送磁道密文长度:"+ConOper_Data[offset+1]+" "+ConOper_Data[offset+2]+" "+ConOper_Data[offset+3]);
                mCommandReturn.trackLengths = new byte[3];
                System.arraycopy(ConOper_Data, offset+1, mCommandReturn.trackLengths, 0, 3);
                offset += 1+3;//3个字节的表示，预留1个
            }

            // The plain-track lengths here are stored in orignalTrackLenghts, a different field
            // from the orignalTrackLengths written by the card type 3 branch.
            if ((RecannelSign[0] & 0x08) == 0x08) {//磁道原始
                if (offset + 4 > MaxListlen) return mCommandReturn;
                logger.debug("上送磁道原始文长度:"+ConOper_Data[offset+1]+" "+ConOper_Data[offset+2]+" "+ConOper_Data[offset+3]);
                mCommandReturn.orignalTrackLenghts = new byte[3];
                System.arraycopy(ConOper_Data, offset+1, mCommandReturn.orignalTrackLenghts, 0, 3);
                offset += 1+3;//3个字节的表示，预留1个
            }

            // As in Parse_ConOper, only a non-zero OperNum carries a PIN, here with a one-byte
            // length prefix.
            if(OperNum != 0) {
                tempLen = Util.UnB(ConOper_Data[offset]);
                offset += 1;
                if (offset + tempLen > MaxListlen) return mCommandReturn;

                if (tempLen != 0) {
                    mCommandReturn.Return_PSAMPIN = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMPIN, 0, tempLen);
                    offset += tempLen;
                    logger.debug("密码：" + Util.BinToHex(mCommandReturn.Return_PSAMPIN, 0, tempLen));
                }
            }

            // Card type 1 carries an extra block: two bytes combined only for the log line and
            // then skipped, then a length-prefixed card serial, a 3-byte CVM, the optional balance
            // and emvDataInfo with a two-byte length.
            if(mCommandReturn.CardType == 0x01) {//IC卡
                // Three bytes cover the two skipped bytes and the serial length byte read next.
                if (offset + 3 > MaxListlen) return mCommandReturn;
                tempLen = Util.UnB(ConOper_Data[offset])*255+Util.UnB(ConOper_Data[offset+1]);
                logger.debug("IC卡数据域长度"+tempLen);
                offset+=2;
                tempLen = Util.UnB(ConOper_Data[offset]);
                offset+=1;
                if (offset + tempLen > MaxListlen) return mCommandReturn;
                mCommandReturn.CardSerial = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.CardSerial, 0, tempLen);
                logger.debug("IC卡序列号:"+Util.BinToHex(mCommandReturn.CardSerial, 0, mCommandReturn.CardSerial.length));
                System.arraycopy(ConOper_Data, offset, mCommandReturn.CardSerial, 0, tempLen);
                offset+=tempLen;
                tempLen = 3;//CVM
                if (offset + tempLen > MaxListlen) return mCommandReturn;
                mCommandReturn.CVM = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.CVM, 0, tempLen);
                offset += tempLen;
                logger.debug("CVM:"+Util.BinToHex(mCommandReturn.CVM, 0, mCommandReturn.CVM.length));

                if((RecannelSign[3]&0x08) == 0x08) {//电子现金余额
                    logger.debug("上送了电子现金余额");
                    if (offset + 6 > MaxListlen) return mCommandReturn;
                    mCommandReturn.electronicCashBalances = new byte[6];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.electronicCashBalances, 0, 6);
                    logger.debug("电子现金余额: "+Util.BinToHex(mCommandReturn.electronicCashBalances, 0, mCommandReturn.electronicCashBalances.length));
                    offset+=6;
                } else logger.debug("没有上送电子现金余额");

                // The two length bytes of emvDataInfo are checked before they are read, then the
                // data itself is checked against its decoded length.
                if (offset + 2 > MaxListlen) return mCommandReturn;
                tempLen = Util.UnB(ConOper_Data[offset++])*256;
                tempLen += Util.UnB(ConOper_Data[offset++]);
                logger.debug("55域数据长度:"+tempLen);
                if (offset + tempLen > MaxListlen) return mCommandReturn;
                mCommandReturn.emvDataInfo = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.emvDataInfo, 0, tempLen);
                offset += tempLen;
                logger.debug("55域数据:"+Util.BinToHex(mCommandReturn.emvDataInfo, 0, mCommandReturn.emvDataInfo.length));
            }
            // Bit 0x10 of flag byte 1 adds a length-prefixed PSAM number; a zero length stores
            // nothing.
            if((RecannelSign[1]&0x10) == 0x10)
            {
                tempLen = Util.UnB(ConOper_Data[offset]);
                offset += 1;
                if (offset + tempLen > MaxListlen) return mCommandReturn;

                if (tempLen != 0) {
                    mCommandReturn.Return_PSAMNo = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMNo, 0, tempLen);
                    offset += tempLen;
                    logger.debug("PSAM卡号：" + Util.BinToHex(mCommandReturn.Return_PSAMNo, 0, tempLen));
                }
            }
            // Bit 0x20 of flag byte 1 adds a length-prefixed terminal serial; a zero length stores
            // nothing.
            if((RecannelSign[1]&0x20) == 0x20)
            {
                tempLen = Util.UnB(ConOper_Data[offset]);
                offset += 1;
                if (offset + tempLen > MaxListlen) return mCommandReturn;

                if (tempLen != 0) {
                    mCommandReturn.Return_TerSerialNo = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_TerSerialNo, 0, tempLen);
                    offset += tempLen;
                    logger.debug("终端序列号：" + Util.BinToHex(mCommandReturn.Return_TerSerialNo, 0, tempLen));
                }
            }

            if((RecannelSign[0]&0x02) == 0x02)
            {
                tempLen = Util.UnB(ConOper_Data[offset]);
                offset += 1;
                // The MAC must end exactly at the last byte of the block; any other total, short
                // or with extra bytes, leaves Return_PSAMMAC unset.
                if (offset + tempLen != MaxListlen) return mCommandReturn;

                if (tempLen != 0) {
                    mCommandReturn.Return_PSAMMAC = new byte[tempLen];
                    System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMMAC, 0, tempLen);
                    logger.debug("MAC：" + Util.BinToHex(mCommandReturn.Return_PSAMMAC, 0, tempLen));
                }
            }
            return mCommandReturn;
        }
    }

    /**
     * Decodes an extended control-operation block led by one flag byte: an optional card number
     * (operations 2 and 3), optional ENC card number, a track, an optional PIN (non-zero OperNum),
     * then PSAM number, terminal serial and MAC, each with a one-byte length. A null block returns
     * the object unchanged.
     */
    public CommandReturn parse_ExtCtrlOper(int OperNum, byte[] ConOper_Data, CommandReturn mCommandReturn) {
        int offset = 0;
        int tempLen = 0;
        if(ConOper_Data == null) return mCommandReturn;
        final int MaxListlen = ConOper_Data.length;

        byte[] RecannelSign = new byte[4];
        // Only one flag byte exists in this layout; it is copied into the first slot of a 4-byte
        // array, so the other three slots stay zero.
        System.arraycopy(ConOper_Data, offset, RecannelSign, 0, 1);
        offset += 1;

        if(OperNum == 2 || OperNum == 3)
        {
            tempLen = Util.UnB(ConOper_Data[offset]);
            offset++;

            if (offset + tempLen > MaxListlen) return mCommandReturn;

            if (tempLen != 0) {
                mCommandReturn.Return_CardNo = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_CardNo, 0, tempLen);
                offset += tempLen;
                logger.debug("输入卡号：" + Util.BinToHex(mCommandReturn.Return_CardNo, 0, tempLen));
            }
        }

        // Bit 0x08 of the flag byte adds a length-prefixed ENC card number.
        if((RecannelSign[0]&0x08)==0x08)
        {
            tempLen = Util.UnB(ConOper_Data[offset]);
            offset += 1;
            if (offset + tempLen > MaxListlen) return mCommandReturn;

            if (tempLen != 0) {
                mCommandReturn.Return_ENCCardNo = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_ENCCardNo, 0, tempLen);
                offset += tempLen;
                logger.debug("卡号密文：" + Util.BinToHex(mCommandReturn.Return_ENCCardNo, 0, tempLen));
            }
        }

        // With bit 0x20 set the track is split into track 2 and track 3 by Parse_TrackNoPan;
        // otherwise it is kept whole as ciphertext in Return_PSAMTrack. In both cases a zero
        // length stores nothing.
        if((RecannelSign[0]&0x20)==0x20)
        {
            tempLen = Util.UnB(ConOper_Data[offset]);
            offset += 1;
            if (offset + tempLen > MaxListlen) return mCommandReturn;

            if (tempLen != 0) {
                byte[] TrackData = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, TrackData, 0, tempLen);
                Parse_TrackNoPan(TrackData, mCommandReturn);
                offset += tempLen;
            }
        }
        else
        {
            tempLen = Util.UnB(ConOper_Data[offset]);
            offset += 1;
            if (offset + tempLen > MaxListlen) return mCommandReturn;

            if (tempLen != 0) {
                mCommandReturn.Return_PSAMTrack = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMTrack, 0, tempLen);
                offset += tempLen;
                logger.debug("磁道密文：" + Util.BinToHex(mCommandReturn.Return_PSAMTrack, 0, tempLen));
            }

        }

        if(OperNum != 0)
        {
            tempLen = Util.UnB(ConOper_Data[offset]);
            offset += 1;
            if (offset + tempLen > MaxListlen) return mCommandReturn;

            if (tempLen != 0) {
                mCommandReturn.Return_PSAMPIN = new byte[tempLen];
                System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMPIN, 0, tempLen);
                offset += tempLen;
                logger.debug("密码：" + Util.BinToHex(mCommandReturn.Return_PSAMPIN, 0, tempLen));
            }
        }

        // The PSAM number and terminal serial carry no flag and are read every time; a zero length
        // leaves the field unset.
        tempLen = Util.UnB(ConOper_Data[offset]);
        offset += 1;
        if (offset + tempLen > MaxListlen) return mCommandReturn;
        if (tempLen != 0) {
            mCommandReturn.Return_PSAMNo = new byte[tempLen];
            System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMNo, 0, tempLen);
            offset += tempLen;
            logger.debug("PSAM卡号：" + Util.BinToHex(mCommandReturn.Return_PSAMNo, 0, tempLen));
        }

        tempLen = Util.UnB(ConOper_Data[offset]);
        offset += 1;
        if (offset + tempLen > MaxListlen) return mCommandReturn;

        if (tempLen != 0) {
            mCommandReturn.Return_TerSerialNo = new byte[tempLen];
            System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_TerSerialNo, 0, tempLen);
            offset += tempLen;
            logger.debug("终端序列号：" + Util.BinToHex(mCommandReturn.Return_TerSerialNo, 0, tempLen));
        }

        tempLen = Util.UnB(ConOper_Data[offset]);
        offset += 1;
        // As in parse_EmvSwiper, the MAC must be the final field and end exactly at the block end,
        // or it is not stored.
        if (offset + tempLen != MaxListlen) return mCommandReturn;

        if (tempLen != 0) {
            mCommandReturn.Return_PSAMMAC = new byte[tempLen];
            System.arraycopy(ConOper_Data, offset, mCommandReturn.Return_PSAMMAC, 0, tempLen);
            logger.debug("MAC：" + Util.BinToHex(mCommandReturn.Return_PSAMMAC, 0, tempLen));
        }
        return mCommandReturn;
    }

    /**
     * Replaces the key used by later Parse_Preliminary calls; null turns off both check-value
     * extraction and verification.
     */
    public void setcheck_key(byte[] check_key) {
        this.check_key = check_key;
    }

}
