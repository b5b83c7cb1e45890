/*
 * Models a response pairing a status code and message with one order's customer contact details.
 */
package com.elvevia.elvevia.base.bean

data class ReleaseUser(
    val header: Header,
    val body: Body
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )

    /**
     * The customer fields are all plain strings tied to one order id.
     */
    data class Body(
        val orderId: Int,
        val customerName: String,
        val customerPhone: String,
        val customerAddress: String,
        val customerHeadimg: String
    )
}
