/*
 * Fixed string codes for each membership state, from member to incomplete information.
 */
package com.talnevel.dzgplus.data.account

object MembersState{

    //是会员
    const val IS_MEMBER : String = "1"

    //审核中
    const val IS_CHECKING = "2"

    //未达成条件
    const val IS_UN_REACH = "3"

    //信息不全
    const val NO_INFO = "4"

}
