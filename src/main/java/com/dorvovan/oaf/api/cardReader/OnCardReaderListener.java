/*
 * Receives the outcome of a card search: the card that was read, or the reason none was.
 */
package com.dorvovan.oaf.api.cardReader;

public interface OnCardReaderListener {

    void onSearchResult(CardInfoEntity cardInfo);

    void onSearchFail(CardReaderFailEnum failEnum);
}
