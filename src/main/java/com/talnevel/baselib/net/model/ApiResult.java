package com.talnevel.baselib.net.model;

import com.talnevel.baselib.net.common.BaseXmlResponse;

/**
 * Description: 接口返回的 XML 报文（EPOSPROTOCOL），RSPCOD 为 00 时成功
 */
public class ApiResult extends BaseXmlResponse {
}
