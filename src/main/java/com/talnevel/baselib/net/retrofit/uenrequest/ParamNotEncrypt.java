package com.talnevel.baselib.net.retrofit.uenrequest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describe: 带@ParamNotEncrypt注解的方法表示参数是不需要加密的
 *
 *
 * e.g.
 * @POST("appUpdate.do")
 * @ParamNotEncrypt
 *  Object appUpdate(@ParamMap Map<String, String> map);
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ParamNotEncrypt {}
