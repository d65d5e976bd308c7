/*
 * Declares the callbacks the business-filling presenter calls on its screen: status results,
 * failure messages and a successful filling.
 */
package com.talnevel.dzgplus.ui.business_filling;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse;

public interface BusinessFillingContract {

    public interface BusinessFillingView extends BaseView {
        void showStatus(BusinessFillingStatusResponse businessFillingStatusResponse);
        void showFailure(String ylrspmsg);
        void onFillingSuccess();
    }
}
