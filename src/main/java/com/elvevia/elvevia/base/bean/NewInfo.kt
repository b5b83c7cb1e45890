/*
 * Immutable holders for a response: a header with a numeric code and a message, and a body
 * summarising system and order messages.
 */
package com.elvevia.elvevia.base.bean

data class NewInfo(
    val header: Header,
    val body: Body
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )

    data class Body(
        val sysMessage: SysMessage,
        val orderMessage: OrderMessage
    ) {
        data class SysMessage(
            val count: Int,
            val title: String,
            val time: String
        )

        /**
         * Shares SysMessage's fields but is a separate type.
         */
        data class OrderMessage(
            val count: Int,
            val title: String,
            val time: String
        )
    }
}
