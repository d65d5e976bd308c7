/*
 * Card-read callbacks reporting the open result, a failure enum, or the resulting CardInfoEntity,
 * with no card type attached.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.module.CardInfoEntity;
import com.syrevan.mpos.utils.Event;

public interface OnCardReadListener {
    void OnOpenResult(Event.OpenResEnum result);
    void OnSearchFail(Event.CardReaderFailEnum failEnum);
    void OnSearchResult(CardInfoEntity info);
}
