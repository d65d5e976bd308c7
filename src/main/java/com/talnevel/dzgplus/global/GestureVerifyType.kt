package com.talnevel.dzgplus.global

//手势验证所用type
object GestureVerifyType {
    //登陆手势验证
    const val LOGIN = 100
    //app进入后台后验证
    const val CHANGE=101
}
