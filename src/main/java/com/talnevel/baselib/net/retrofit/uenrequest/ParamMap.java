package com.talnevel.baselib.net.retrofit.uenrequest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describe: 带@ParamMap注解的参数，表示多个参数的集合
 *
 * e.g.
 *@POST("httpTemplateApi.do")
 * Object personalHomeQuesCount(@ParamName("PAGEID") String pageid, @ParamName("APPLCSN") String applcsn, @ParamMap Map<String, String> map);
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ParamMap {

}
