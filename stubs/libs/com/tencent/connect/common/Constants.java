// Stand-in for the Tencent QQ open SDK (com.tencent.connect.common.Constants): the request code of its share activity.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_API = 10100;
    public static final int REQUEST_QQ_SHARE = 10103;
}
