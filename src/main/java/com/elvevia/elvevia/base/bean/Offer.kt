/*
 * Immutable holders for a response that pairs a header code and message with a body listing
 * orders.
 */
package com.elvevia.elvevia.base.bean

data class Offer(
    val header: Header,
    val body: Body
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )

    data class Body(
        val orderList: List<OrderList>
    ) {
        /**
         * Price and end time are kept as Strings, with no parsing here.
         */
        data class OrderList(
            val orderId: Int,
            val orderName: String,
            val orderType: String,
            val estimatedprice: String,
            val address: String,
            val endTime: String
        )
    }
}
