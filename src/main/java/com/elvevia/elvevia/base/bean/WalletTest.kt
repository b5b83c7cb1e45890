/*
 * Immutable holder pairing a response code and message with a phone number and bank id.
 */
package com.elvevia.elvevia.base.bean

data class WalletTest(
    val header: Header,
    val body: Body
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )
    data class Body(
        val phoneNo: String,
        val bankId: Int
    )
}
