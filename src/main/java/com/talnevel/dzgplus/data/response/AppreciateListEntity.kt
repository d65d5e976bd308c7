/*
 * List entry with an id, an optional title and an optional @IdRes icon.
 */
package com.talnevel.dzgplus.data.response

import android.support.annotation.IdRes

data class AppreciateListEntity(
        val id:Int = 0,
        var title:String?=null,
        @IdRes var icon:Int?=null
)
