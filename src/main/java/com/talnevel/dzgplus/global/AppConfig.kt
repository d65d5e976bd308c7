package com.talnevel.dzgplus.global

import com.talnevel.loclib.ULocationResult

/**
 * @desc 程序属性
 */
object AppConfig {
  /**
   * Stays null until a location result is stored.
   */
  var locationModel: ULocationResult? = null
  var tradeNo: String = ""
  var mark: String = ""
  var status: String = ""
  var shopcoupId: String = ""
  //商户日常状态
  const val STATUS_NORMAL = 200
  /**
   * Starts at 0, not STATUS_NORMAL (200), so no shop counts as normal until this is set.
   */
  var appStatus: Int = 0

  // 是否处于审核中
  var isReviewing: Boolean? = null

  // oss access id
  var accessKeyId: String? = ""
  // oss access secrect
  var accessKeySecret: String? = ""
  // oss bucket name
  var bucketName: String? = ""
  // oss secrect token
  var securityToken: String? = ""
  // oss endpoint
  var endpoint:String? = ""
}
