/*
 * Asynchronous terminal requests covering binding, unbinding, type lookup and listing, owned
 * terminals, and activity changes. Each takes one string and answers through a ResponseCallback of
 * the matching response type.
 */
package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.ActivityInfoResponse;
import com.talnevel.dzgplus.data.response.BindTerminalResponse;
import com.talnevel.dzgplus.data.response.MyTerminalResponse;
import com.talnevel.dzgplus.data.response.TerminalBindingActivityResponse;
import com.talnevel.dzgplus.data.response.TerminalTypeInfo;
import com.talnevel.dzgplus.data.response.TerminalTypeResponse;

/**
 * Terminal requests (TerminalApi).
 */
public interface TerminalModel {

    void bindTerminal(String params, ResponseCallback<BindTerminalResponse> listener);

    /**
     * The only method whose argument is named as a device number rather than generic params.
     */
    void getTerminalType(String deviceNo, ResponseCallback<TerminalTypeResponse> listener);

    /**
     * The Terminal entries of the TerminalTypeInfo result are the rows that TerminalTypesAdapter
     * shows.
     */
    void getTerminalTypeList(String params, ResponseCallback<TerminalTypeInfo> listener);

    void unbindTerminal(String params, ResponseCallback<String> response);

    void getMyTerminal(String params, ResponseCallback<MyTerminalResponse> response);

    /**
     * The pre-bind call answers with TerminalBindingActivityResponse, while bindTerminal answers
     * with BindTerminalResponse.
     */
    void preBindTerminal(String params, ResponseCallback<TerminalBindingActivityResponse> response);

    void preChangeActivity(String params, ResponseCallback<ActivityInfoResponse> response);

    void changeActivity(String params, ResponseCallback<String> response);
}
