package com.dorvovan.oaf.api.cardReader;

/**
 * The reader's answer to a card search. The card type tells what was presented (1 or 33 magnetic
 * stripe, 2 IC, 4 contactless, 65 an IC card swiped) or why none was read (0 cancelled, 16 timeout,
 * 17 read error, 49 other error).
 */
public class CardInfoEntity {

    private final int cardType;
    private final String cardNumber;
    private final String track1;
    private final String track2;
    private final String track3;

    public CardInfoEntity(int cardType, String cardNumber, String track1, String track2, String track3) {
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
    }

    public int getCardType() {
        return cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }
}
