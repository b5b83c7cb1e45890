/*
 * Pairs a Header with a mutable list of order entries, so entries can be added or removed after
 * the Record is built.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Record(val header: Header,
                  val body: MutableList<Body>){
    /**
     * One order per entry; prices stay strings, and status has an Int code beside its text
     * description.
     */
    data class Body(val order_id: Int,
                    val order_name: String,
                    val customer: String,
                    val customer_phone: String,
                    val service_address: String,
                    val end_date: String,
                    val trade_type: Int ,
                    val service_type: Int,
                    val pricing: String ,
                    val quote_price: String,
                    val status_desc: String,//状态描述
                    val other_quote_price: String,
                    val status: Int)
}
