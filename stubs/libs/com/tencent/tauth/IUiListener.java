// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.IUiListener): the outcome of a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
