/*
 * Single order record with the same six fields as Offer.Body.OrderList.
 */
package com.elvevia.elvevia.base.bean

data class Offeritem(
    val orderId: Int,
    val orderName: String,
    val orderType: String,
    val estimatedprice: String,
    val address: String,
    val endTime: String
)
