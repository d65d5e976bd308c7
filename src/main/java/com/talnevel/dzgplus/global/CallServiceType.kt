/*
 * Integer codes that tell the phone and SMS service channels apart.
 */
package com.talnevel.dzgplus.global

object CallServiceType{

    const val PHONE = 122

    const val SMS = 123

}
