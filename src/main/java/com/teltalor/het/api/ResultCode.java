/*
 * Defines the numeric result codes and English messages used to report transfer outcomes, plus a
 * small mutable holder that pairs one code with a description. autoDespriction looks up the
 * message for a code and stores it as the description without touching the stored code, so callers
 * set the code separately through the constructor or setCode. Codes that have no case in its
 * switch get the unknown-error message.
 */
package com.teltalor.het.api;

public class ResultCode {
    /**
     * Codes 1 and 2 and their messages are protected, so only this package and subclasses can name
     * them, though autoDespriction still maps them.
     */
    protected final static int TRANS_ERROR_NOT_OVER=1;

    protected final static String TRANS_ERROR_NOT_OVER_MESSAGE="Parse the wave data isn't over!";

    protected final static int TRANS_ERROR_ALREADY_OVER=2;

    protected final static String TRANS_ERROR_ALREADY_OVER_MESSAGE="Parse the wave data is already over!";

    public final static int TRANS_ERROR_TIMEOUT=5;

    public final static String TRANS_ERROR_TIMEOUT_MESSAGE="Timeout,prompt check the device is power on. ";

    /**
     * Same text as the general timeout message; only the number, 14 against 5, tells the two
     * timeouts apart.
     */
    public final static int TRANS_ERROR_DATA_TIMEOUT=14;

    public final static String TRANS_ERROR_DATA_TIMEOUT_MESSAGE="Timeout,prompt check the device is power on. ";

    public final static int TRANS_ERROR_RECORD_FAILED=10;

    public final static String TRANS_ERROR_RECORD_FAILED_MESSAGE="AudioRecord read data error, you must call openDevice again.";

    public final static int TRANS_ERROR_TRACK_FAILED=9;

    public final static String TRANS_ERROR_TRACK_FAILED_MESSAGE="AudioTrack write data error, you must call openDevice again.";


    public final static int TRANS_ERROR_UNKNOWN=8;

    public final static String TRANS_ERROR_UNKNOWN_MESSAGE="Unknown Error, call closeResource and open device again.";

    public final static int TRANS_ERROR_USER_CANCEL_FAILED=13;

    public final static String TRANS_ERROR_USER_CANCEL_FAILED_MESSAGE="Cancel failed.";

    public final static int TRANS_ERROR_BLUETOOTH_DISCONNECTED=20;

    public final static String TRANS_ERROR_BLUETOOTH_DISCONNECTED_MESSAGE="Bluetooth channel disconnected";

    public final static int TRANS_ERROR_USER_CANCEL_SUCCESS=12;

    public final static String TRANS_ERROR_USER_CANCEL_SUCCESS_MESSAGE="Cancel success.";

    /**
     * Codes 17 and 18 have no message constant at all.
     */
    public final static int TRANS_ERROR_REPEAT=17;

    public final static int TRANS_ERROR_SUBFRAME=18;


    public final static int TRANS_EXCHANGE_ERROR_STATE=11;

    public final static String TRANS_EXCHANGE_ERROR_STATE_MESSAGE="Exchage state error,prompt send command again.";

    public final static int TRANS_RECV_ERROR_HAS_NOISE=3;

    public final static String TRANS_RECV_ERROR_HAS_NOISE_MESSAGE="Failed to decode audio waveform, prompt send command again.";

    public final static int TRANS_RECV_ERROR_MALLOC_MEMORY=4;

    public final static String TRANS_RECV_ERROR_MALLOC_MEMORY_MESSAGE="Not enough memory, call closeAudioResource and open device again.";

    /**
     * Zero means success, and every other code here is positive; autoDespriction has no case for
     * 0, so passing it yields the unknown-error text.
     */
    public final static int TRANS_SUCCESS = 0;

    public final static int TRANS_DECODE_ERROR_BYTEFORMAT = 6;

    public final static int TRANS_DECODE_ERROR_FRAMEFORMAT = 7;

    public final static String TRANS_DECODE_ERROR_BYTEFORMAT_MESSAGE = "Byte format error, prompt send command again.";

    public final static String TRANS_DECODE_ERROR_FRAMEFORMAT_MESSAGE = "Frame format error, prompt send command again.";


    /**
     * Holds whatever integer is given; it is not checked against the constants.
     */
    private  int Code;

    private  String  CodeDespriction;

    /**
     * Stores both values as given; the description can later be replaced by autoDespriction or
     * setCodeDespriction.
     */
    public ResultCode(int code, String codeDespriction) {
        Code = code;
        CodeDespriction = codeDespriction;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getCodeDespriction() {
        return CodeDespriction;
    }

    public void setCodeDespriction(String codeDespriction) {
        CodeDespriction = codeDespriction;
    }
    //自动填充消息提示
    public  void autoDespriction (int code)
    {
        // Switches on the argument, not the stored Code, so new ResultCode(5, null) followed by
        // autoDespriction(3) stores the noise message while getCode still returns 5.
        switch (code) {
            case TRANS_ERROR_NOT_OVER:

                setCodeDespriction(TRANS_ERROR_NOT_OVER_MESSAGE);
                break;
            case TRANS_ERROR_ALREADY_OVER:
                setCodeDespriction(TRANS_ERROR_ALREADY_OVER_MESSAGE);
                break;
            case TRANS_RECV_ERROR_HAS_NOISE:
                setCodeDespriction(TRANS_RECV_ERROR_HAS_NOISE_MESSAGE);
                break;
            case TRANS_RECV_ERROR_MALLOC_MEMORY:
                setCodeDespriction(TRANS_RECV_ERROR_MALLOC_MEMORY_MESSAGE);
                break;
            case TRANS_ERROR_TIMEOUT:
                setCodeDespriction(TRANS_ERROR_TIMEOUT_MESSAGE);
                break;
            case TRANS_DECODE_ERROR_BYTEFORMAT:
                setCodeDespriction(TRANS_DECODE_ERROR_BYTEFORMAT_MESSAGE);
                break;
            case TRANS_DECODE_ERROR_FRAMEFORMAT:
                setCodeDespriction(TRANS_DECODE_ERROR_FRAMEFORMAT_MESSAGE);
                break;
            case TRANS_ERROR_TRACK_FAILED:
                setCodeDespriction(TRANS_ERROR_TRACK_FAILED_MESSAGE);
                break;
            case TRANS_ERROR_RECORD_FAILED:
                setCodeDespriction(TRANS_ERROR_RECORD_FAILED_MESSAGE);
                break;
            case TRANS_EXCHANGE_ERROR_STATE:
                setCodeDespriction(TRANS_EXCHANGE_ERROR_STATE_MESSAGE);
                break;
            // Any value without a case gets the unknown-error text, including 0, 12, 13, 14, 17,
            // 18, 20 and negatives, even where a matching message constant exists.
            default:
                setCodeDespriction(TRANS_ERROR_UNKNOWN_MESSAGE);
        }
    }
}
