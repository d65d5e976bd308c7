/*
 * Mutable tab entry with id, title, normal and pressed icons, and an action.
 */
package com.talnevel.dzgplus.data.entities

data class NavigationTabItem(
    var id:Int = 0,
    var title:String? = null,
    var icon: String? = null,
    var pressedIcon:String? = null,
    var action: String?= null
)
