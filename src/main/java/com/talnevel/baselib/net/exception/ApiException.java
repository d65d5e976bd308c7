/*
 * Gives request callers a single error type. handleException folds whatever a request threw into
 * an ApiException with a category code and a user-facing message, keeping the original exception
 * as its cause.
 */
package com.talnevel.baselib.net.exception;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Description: 回调给调用者的异常，code 为错误类型，cause 为原始异常
 */
public class ApiException extends Exception {

    public static final int UNKNOWN = 1000;      //未知错误
    public static final int PARSE_ERROR = 1001;  //解析错误
    public static final int NETWORK_ERROR = 1002;//网络错误
    public static final int HTTP_ERROR = 1003;   //协议错误
    public static final int SERVER_ERROR = 1005; //服务器返回的错误，cause 为 ServerException

    private final int code;
    private String msg;

    public ApiException(Throwable cause, int code, String msg) {
        super(msg, cause);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns only the message, so logging or string concatenation shows the user text without the
     * class name.
     */
    @Override
    public String toString() {
        return msg;
    }

    /**
     * 把请求中出现的异常转为 ApiException
     */
    public static ApiException handleException(Throwable e) {
        // An exception that is already converted passes through unchanged. HttpRxObservable and
        // HttpRxObserver both call this, and the code set first is kept.
        if (e instanceof ApiException) {
            return (ApiException) e;
        } else if (e instanceof ServerException) {
            return new ApiException(e, SERVER_ERROR, ((ServerException) e).getMsg());
        } else if (e instanceof HttpException) {
            // An HTTP 404 response, for example, becomes HTTP_ERROR with the message "网络错误(404)".
            return new ApiException(e, HTTP_ERROR, "网络错误(" + ((HttpException) e).code() + ")");
        } else if (e instanceof JsonParseException || e instanceof JSONException
                || e instanceof IllegalStateException) {
            // IllegalStateException is counted as a parse failure here, and because it is tested
            // before the IO group, it never becomes NETWORK_ERROR.
            return new ApiException(e, PARSE_ERROR, "解析错误");
        } else if (e instanceof ConnectException || e instanceof UnknownHostException
                || e instanceof SocketTimeoutException || e instanceof IOException) {
            // IOException comes last and also covers the three network types listed before it,
            // since they are its subclasses.
            return new ApiException(e, NETWORK_ERROR, "网络连接失败，请稍后重试");
        }
        // Anything else, including other runtime exceptions, ends up as UNKNOWN.
        return new ApiException(e, UNKNOWN, "未知错误");
    }
}
