/*
 * Process-wide static holders for a connection's IP and port, the last reply as a hex string, and
 * the last status code. SocketConnectionUtil writes the status code and reply data on each call,
 * so later calls overwrite earlier values and every thread sees the same values.
 */
package com.renritec.jhlblueconn;

public class Construction {

    private  static  String strIP;
    private  static int  iPort;
    private  static String responseData;
    private  static int  consResponse;

    public static String getStrIP() {
        return strIP;
    }

    public static void setStrIP(String strIP) {
        Construction.strIP = strIP;
    }

    public static int getiPort() {
        return iPort;
    }

    public static void setiPort(int iPort) {
        Construction.iPort = iPort;
    }

    public static String getResponseData() {
        return responseData;
    }

    public static void setResponseData(String responseData) {
        Construction.responseData = responseData;
    }

    public static int getConsResponse() {
        return consResponse;
    }

    public static void setConsResponse(int consResponse) {
        Construction.consResponse = consResponse;
    }
}
