/*
 * Declares how a view shows or closes a loading indicator and displays toast messages.
 */
package com.talnevel.baselib.base;

public interface IBaseView {

    void showLoading();

    void closeLoading();

    void showToast(String message);

}
