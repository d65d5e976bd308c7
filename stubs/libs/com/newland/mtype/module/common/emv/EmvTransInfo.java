package com.newland.mtype.module.common.emv;

import com.newland.mtype.Device;
import com.newland.mtype.tlv.TLVPackage;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import standin.ChipData;
import standin.StandInCard;

/**
 * Stand-in for the Newland ME3x SDK (not served): what a chip (or contactless) read of StandInCard's card gives: card number, sequence
 * number and the EMV data of the transaction (standin.ChipData).
 */
public class EmvTransInfo {
    private final String cardNo;
    private final String cardSequenceNumber;
    private final TLVPackage data = new TLVPackage();
    private Integer executeRslt;

    public EmvTransInfo(Device device, BigDecimal amount) {
        cardNo = StandInCard.pan();
        cardSequenceNumber = StandInCard.sequence();
        for (Map.Entry<Integer, byte[]> e : ChipData.read(amount.movePointRight(2).longValue(), device.nextTransactionCounter()).entrySet()) {
            data.append(e.getKey(), e.getValue());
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
