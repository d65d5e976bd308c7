package com.newland.mtype.module.common.emv;

import com.newland.mtype.Device;
import com.newland.mtype.tlv.TLVPackage;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.ReaderCrypto;
import standin.StandInCard;

/**
 * Stand-in for the Newland ME3x SDK (not served): what a chip (or contactless) read of StandInCard's card gives: card number, sequence
 * number and the EMV data of the transaction. The card's cryptogram (9F26) stands in as the first 8 bytes of a
 * SHA-256 over the transaction data (the stand-in card has no issuer key).
 */
public class EmvTransInfo {
    private final String cardNo;
    private final String cardSequenceNumber;
    private final TLVPackage data = new TLVPackage();
    private Integer executeRslt;

    public EmvTransInfo(Device device, BigDecimal amount) {
        cardNo = StandInCard.pan();
        cardSequenceNumber = StandInCard.sequence();
        String serial = StandInCard.serial();
        String sn8 = serial.length() > 8 ? serial.substring(serial.length() - 8) : serial;
        data.append(0x9F02, ReaderCrypto.hex(String.format("%012d", amount.movePointRight(2).longValue())));
        data.append(0x9F03, new byte[6]);
        data.append(0x5F2A, ReaderCrypto.hex("0156"));
        data.append(0x9F1A, ReaderCrypto.hex("0156"));
        data.append(0x009A, ReaderCrypto.hex(new SimpleDateFormat("yyMMdd").format(new Date())));
        data.append(0x009C, new byte[]{amount.signum() == 0 ? (byte) 0x31 : 0x00});
        data.append(0x0095, new byte[5]);
        data.append(0x9F37, ReaderCrypto.hex(ReaderCrypto.randomHex(4)));
        data.append(0x9F36, ReaderCrypto.hex(String.format("%04X", device.nextTransactionCounter() & 0xFFFF)));
        data.append(0x0082, ReaderCrypto.hex("7C00"));
        data.append(0x0084, ReaderCrypto.hex("A000000333010101"));
        data.append(0x9F09, ReaderCrypto.hex("0030"));
        data.append(0x9F10, ReaderCrypto.hex("07010103A00000010A010000000000"));
        data.append(0x9F27, new byte[]{(byte) 0x80});
        data.append(0x9F33, ReaderCrypto.hex("E0E1C8"));
        data.append(0x9F34, ReaderCrypto.hex("3F0000"));
        data.append(0x9F35, new byte[]{0x22});
        data.append(0x9F1E, sn8.getBytes());
        data.append(0x9F26, cryptogram());
    }

    private byte[] cryptogram() {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(cardNo.getBytes());
            md.update(data.pack());
            byte[] ac = new byte[8];
            System.arraycopy(md.digest(), 0, ac, 0, 8);
            return ac;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    /** The values of the tags asked for that the read holds, in the order asked. */
    public TLVPackage setExternalInfoPackage(List<Integer> tags) {
        TLVPackage out = new TLVPackage();
        for (Integer tag : tags) {
            byte[] v = data.getValue(tag);
            if (v != null) out.append(tag, v);
        }
        return out;
    }

    /** After the write-back: 0 approved, 1 declined by the host, 2 not done. */
    public Integer getExecuteRslt() {
        return executeRslt;
    }

    void setExecuteRslt(int executeRslt) {
        this.executeRslt = executeRslt;
    }
}
