/*
 * Names the request parameter that a method argument fills. Runtime retention lets the request
 * builder read it by reflection.
 */
package com.talnevel.baselib.net.request.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description: 请求参数名，参数值为 String（UenRequest 读取）
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Param {
    String value();
}
