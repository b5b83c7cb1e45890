/*
 * Models a paged response of order-related system messages, pairing the shared Header with a body
 * carrying the message list and paging values.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Systems(
    val header: Header,
    val body: Body
) {
    data class Body(
        val message_list: List<Message>,
        val is_next: Int,
        val page_index: Int
    ) {
        /**
         * Only is_read is var, so a message's read flag can change in place after parsing.
         */
        data class Message(
            val message_id: Int,
            val order_id: Int,
            val order_status: Int,
            val service_type: Int,//10 洗护 20 搬家 30 回收
            val title: String,
            val content: String,
            var is_read: Int,//0是未读，1是已读
            val create_time: String
        )
    }
}
