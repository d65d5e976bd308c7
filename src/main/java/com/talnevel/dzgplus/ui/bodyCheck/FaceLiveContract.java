/*
 * Declares the callbacks a face-live view implements: showing and hiding progress, setting the
 * channel, and receiving the face-live token response and the authentication response with a
 * string.
 */
package com.talnevel.dzgplus.ui.bodyCheck;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.dzgplus.data.response.AuthFaceLiveAuthResponse;
import com.talnevel.dzgplus.data.response.AuthFaceLiveTokenResponse;

public final class FaceLiveContract {

    public interface FaceLiveCallback extends BaseView {
        void hideProgress();

        void onFaceAuthResult(AuthFaceLiveAuthResponse authFaceLiveAuthResponse, String str);

        void onFaceTokenResult(AuthFaceLiveTokenResponse authFaceLiveTokenResponse);

        void setChannel(String str);

        void showProgress();
    }
}
