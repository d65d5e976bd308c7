package com.talnevel.baselib.net.retrofit.uenrequest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describe: 带@ParamName注解的参数表示一个参数，其参数名为value值
 *
 * e.g.
 * @POST("httpTemplateApi.do")
 *  Object busiAuthHis(@ParamName("PAGEID") String pageid, @ParamName("APPLCSN") String applcsn, @ParamName("CUSTID") String custid);
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ParamName {
    String value();
}
