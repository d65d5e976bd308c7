package com.talnevel.dzgplus.data.response

/**
 * 图片列表对象
 */
data class ImageListInfo(
    var path: String?, //图片地址
    var imageType: String? //图片类型
)
