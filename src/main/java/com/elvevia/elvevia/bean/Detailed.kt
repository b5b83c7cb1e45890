/*
 * Pairs a Header with one trade record body holding amounts, fees, dates and parties.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Detailed (val header: Header, val body: Body){
    /**
     * Every field is a non-null String, so amount and fee values need parsing before any
     * arithmetic.
     */
    data class Body(
        val trade_type :String,
        val create_date :String,
        val serial_no :String,
        val amount :String,
        val total_fee : String,
        val message_fee: String,
        val customer :String,
        val order_no :String,
        val be_inviter :String
    )
}
