/*
 * The reasons a card search can end without a card, passed to onSearchFail.
 */
package com.dorvovan.oaf.api.cardReader;

public enum CardReaderFailEnum {
    READ_CARD_ERROR,
    READ_CARD_TIMEOUT,
    CANCEL_READ_CARD,
    OTHER_ERROR
}
