/*
 * Callbacks a presenter uses for loading state and short messages.
 */
package com.talnevel.baselib.base;

public interface BaseView {

    void showLoading();

    void hideLoading();

    void showToast(String message);
}
