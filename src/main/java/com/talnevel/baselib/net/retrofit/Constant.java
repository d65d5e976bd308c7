/*
 * Mutable static strings shared by the networking code. AES_Password is hashed with MD5 to key the
 * fallback response decryption.
 */
package com.talnevel.baselib.net.retrofit;

public class Constant {

    public static String HEADER_SYSTEM_INFO = "Android_1.0.2_11_1.0.2_jsd";      //头部信息


    public static String HEADER_PHONE_NUN = "";


    public static String HEADER_APP_FLAG = "";


    public static String AES_Password = "YOUR_AES_PASSWORD";   //XML解析结果加密
}
