/*
 * Address level codes, from province 0 down to town 3.
 */
package com.talnevel.dzgplus.global

object AddressType {

  const val PROVINCE = 0

  const val CITY = 1

  const val COUNTY = 2

  const val TOWN = 3

}
