/*
 * Models a response with a status header and a body listing orders, each with one quote.
 */
package com.elvevia.elvevia.base.bean

/**
 * Not a data class, so equality compares references.
 */
class Record1(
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
        data class OrderList(
            val orderName: String,
            val orderId: Int,
            val quoteId: Int,
            val quotePrice: String,
            val ReleaseUser: String,
            val CreateTime: String
        )
    }
}
