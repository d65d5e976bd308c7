/*
 * Holds one image entry for a business filing upload: title, photo type, bitmap and file path.
 */
package com.talnevel.dzgplus.data.response

import android.graphics.Bitmap

 /**
  * Only selectedPhotoType must be passed; every other field has a default.
  */
 data class BusinessFillingUploadImageEntity(
    val id: Int = 0 ,
    var title:String?=null , //标题
    var selectedPhotoType:Int , //类型
    var uploadUrl: Bitmap? = null, //上传图片
    var filePath: String? = null
)
