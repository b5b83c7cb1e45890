/*
 * Holds one page of messages with its own numeric-code Header, with isNext and pageIndex stored as
 * Ints.
 */
package com.elvevia.elvevia.base.bean

data class Systemnew(
    val header: Header,
    val body: Body
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )
    data class Body(
        val messageList: List<MessageList>,
        val isNext: Int,
        val pageIndex: Int
    ) {
        /**
         * Has the same fields as SystemnewList, but isRead here is a val and cannot change after
         * construction.
         */
        data class MessageList(
            val messageId: Int,
            val orderId: Int,
            val orderStatus: Int,
            val title: String,
            val content: String,
            val isRead: Int,
            val createTime: String
        )
    }



}
