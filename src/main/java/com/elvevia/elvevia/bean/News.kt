/*
 * Models a response: a shared Header plus a body summarizing two message kinds, system and order.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class News(
    val header: Header,
    val body: Body
) {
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
         * Has the same three fields as SysMessage but is kept as a separate type.
         */
        data class OrderMessage(
            val count: Int,
            val title: String,
            val time: String
        )
    }
}
