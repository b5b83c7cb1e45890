/*
 * Models an order response as a status header paired with one order's details; as data classes,
 * instances compare by value and can be copied with changed fields.
 */
package com.elvevia.elvevia.base.bean

data class OrderInfo(
    val header: Header,
    val body: Body
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )

    /**
     * Prices, times and score are strings, so any arithmetic or date handling must parse them
     * first; only orderId, status and isRaisePrice are integers.
     */
    data class Body(
        val orderId: Int,
        val orderName: String,
        val orderPrice: String,
        val orderEstimatedprice: String,
        val orderNo: String,
        val serviceTime: String,
        val address: String,
        val demandContent: String,
        val img: List<Img>,
        val score: String,
        val status: Int,
        val userEvaluate: String,
        val masterEvaluate: String,
        val orderType: String,
        val appointmentTime: String,
        val visitTime: String,

        val closeTime: String,
        val finishTime: String,
        val isRaisePrice: Int,
        val customerName: String,
        val customerPhone: String,
        val contactName: String,
        val contactPhone: String,
        val pickupAddress: String

    ) {
        data class Img(
            val url: String
        )
    }
}
