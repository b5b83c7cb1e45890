/*
 * Wraps a status header and a body holding one integer check flag.
 */
package com.elvevia.elvevia.base.bean

/**
 * 功能: 判断用户是否 签约
 */
data class Settled(
    val header: Header,
    val body: Body
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )

    data class Body(
        val isCheck: Int
    )
}
