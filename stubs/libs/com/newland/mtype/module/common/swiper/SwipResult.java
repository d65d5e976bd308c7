package com.newland.mtype.module.common.swiper;

/** Stand-in for the Newland ME3x SDK (not served): a track read: the card number, the encrypted tracks and the expiry (YYMM). */
public class SwipResult {
    public static class Account {
        private final String acctNo;

        public Account(String acctNo) {
            this.acctNo = acctNo;
        }

        public String getAcctNo() {
            return acctNo;
        }
    }

    private final SwipResultType rsltType;
    private final Account account;
    private final byte[] firstTrackData;
    private final byte[] secondTrackData;
    private final byte[] thirdTrackData;
    private final String validDate;

    public SwipResult(SwipResultType rsltType, String acctNo, byte[] firstTrackData, byte[] secondTrackData, byte[] thirdTrackData, String validDate) {
        this.rsltType = rsltType;
        this.account = new Account(acctNo);
        this.firstTrackData = firstTrackData;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.validDate = validDate;
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }

    public Account getAccount() {
        return account;
    }

    public byte[] getFirstTrackData() {
        return firstTrackData;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public byte[] getThirdTrackData() {
        return thirdTrackData;
    }

    public String getValidDate() {
        return validDate;
    }
}
