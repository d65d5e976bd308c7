package com.dorvovan.oaf.api.cardReader;

public interface CardReader {

    /** Waits for a card of the entity's kinds; the card or the failure comes to the listener. */
    void startSearch(CardReaderEntity cardReaderEntity, OnCardReaderListener listener);

    void stopSearch();
}
