/*
 * Models one order's response: a header with status code and message, and a body holding the
 * order's details.
 */
package com.elvevia.elvevia.base.bean

data class Record(
    val header : Header,
    val body: Body
){
    data class Header(
        val rspCode : Int,
        val rspMsg: String
    )
    data class Body(
        val orderId: Int,
        val orderName: String,
        val orderType: String,
        val orderNo: String,
        val serviceTime: String,
        val estimatedprice: String,
       val address: String,
        val demandContent: String,
        val orderImg: List<OrderImg>,
        val customerName: String
    ) {
        /**
         * Each image is an object holding only a url string.
         */
        data class OrderImg(
            val url: String
        )
    }
}
