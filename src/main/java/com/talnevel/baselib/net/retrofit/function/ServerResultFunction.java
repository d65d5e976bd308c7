/*
 * Validates each server response before it reaches subscribers, as an RxJava mapping step that
 * returns its input unchanged or throws ServerException. A TRANNONCE in the response must be one
 * that UenRequest registered in UUIDHelper, and a BaseXmlResponse must also carry code "00"; other
 * types pass straight through.
 */
package com.talnevel.baselib.net.retrofit.function;

import com.talnevel.baselib.net.common.BaseXmlResponse;
import com.talnevel.baselib.net.exception.ServerException;
import com.talnevel.baselib.net.retrofit.UUIDHelper;
import com.talnevel.baselib.utils.xml.SaxParser;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.Map;

/**
 * Describe: 服务器返回数据，进行一层拦截
 *
 */

public class ServerResultFunction implements Function<Object, Object> {

    @Override
    public Object apply(@NonNull Object object) throws Exception {
        if(object instanceof String){
            Map<String, String> map = SaxParser.parser(object.toString());
            // A string that fails to parse (null map) or lacks TRANNONCE is returned as is; only a
            // present but empty or unknown nonce fails with code "99".
            if(map != null && map.containsKey("TRANNONCE")) {  //核对参数或者返回xml报文
                String nonce = map.get("TRANNONCE");
                if(nonce == null || nonce.equals("") || !UUIDHelper.getInstance().contains(nonce)) {
                    throw new ServerException("99", "参数校验异常");
                }
            }
        }else if(object instanceof BaseXmlResponse){
            // The code check runs first, so a non-"00" reply throws with the server's own code and
            // message even when its nonce is unknown.
            if(!"00".equals(((BaseXmlResponse) object).getRspCod()))
                throw new ServerException(((BaseXmlResponse) object).getRspCod(), ((BaseXmlResponse) object).getMsg());

            String nonce = ((BaseXmlResponse) object).getTranNonce();
            if (nonce == null || nonce.equals("") || !UUIDHelper.getInstance().contains(nonce)) {
                throw new ServerException("99", "参数校验异常");
            }
        }
        return object;
    }
}
