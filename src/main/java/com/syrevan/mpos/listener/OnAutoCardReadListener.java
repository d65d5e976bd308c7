/*
 * Auto card-read callbacks: an open result, power state per card read type, a search failure enum,
 * or card data tagged with its read type.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.module.CardInfoEntity;
import com.syrevan.mpos.utils.Event;

public interface OnAutoCardReadListener {
    void OnOpenResult(Event.OpenResEnum result);
    void OnPowerState(Event.CardReadTypeEnum cardType,Event.PowerEnum state);
    void OnSearchFail(Event.CardReaderFailEnum failEnum);
    void OnSearchResult(Event.CardReadTypeEnum cardType,CardInfoEntity info);
}
