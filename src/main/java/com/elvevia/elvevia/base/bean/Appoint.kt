/*
 * Data classes mirroring a response: a Header with code and message, and a Body with a paging flag
 * and a list of OrderList entries carrying order, customer and time fields.
 */
package com.elvevia.elvevia.base.bean

data class Appoint(
    val header: Header,
    val body: Body
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )

    data class Body(
        val isNextPage: Int,
        val orderList: List<OrderList>
    ) {
        data class OrderList(
            val orderId: Int,
            val hireTime: String,
            val orderName: String,
            val orderType: String,
            val price: String,
            val status: Int,
            val appointmentTime: String,
            val visitTime: String,
            val customerName: String
        )
    }
}
