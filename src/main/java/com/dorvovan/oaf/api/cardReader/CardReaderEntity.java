/*
 * Holds the options of one card search. The card kinds, timeout and track algorithm are fixed at
 * construction, while the algorithm byte and key index can be set afterwards.
 */
package com.dorvovan.oaf.api.cardReader;

public class CardReaderEntity {

    private final CardReaderTypeEnum cardReaderTypeEnum;
    /** Seconds. */
    private final int timeOut;
    private final TrackAlgorithmModeEnum trackAlgorithmModeEnum;
    /** When not 0, the algorithm byte sent instead of the enum's. */
    private int trackAlgorithmMode;
    /**
     * Stays 0 unless it is set.
     */
    private int keyIndex;
    /**
     * These arrays can be read but this class offers no way to set them, so they stay null unless
     * set elsewhere.
     */
    private byte[] orderId;
    private byte[] randomData;

    public CardReaderEntity(CardReaderTypeEnum cardReaderTypeEnum, int timeOut,
                            TrackAlgorithmModeEnum trackAlgorithmModeEnum) {
        // The values are stored as given, and none of them is checked for null.
        this.cardReaderTypeEnum = cardReaderTypeEnum;
        this.timeOut = timeOut;
        this.trackAlgorithmModeEnum = trackAlgorithmModeEnum;
    }

    public CardReaderTypeEnum getCardReaderTypeEnum() {
        return cardReaderTypeEnum;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public TrackAlgorithmModeEnum getTrackAlgorithmModeEnum() {
        return trackAlgorithmModeEnum;
    }

    public int getTrackAlgorithmMode() {
        return trackAlgorithmMode;
    }

    public void setTrackAlgorithmMode(int trackAlgorithmMode) {
        this.trackAlgorithmMode = trackAlgorithmMode;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public byte[] getOrderId() {
        return orderId;
    }

    public byte[] getRandomData() {
        return randomData;
    }
}
