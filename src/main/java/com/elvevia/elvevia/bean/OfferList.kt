/*
 * Models a paged response: a Header plus a body holding a list of order rows and Int paging and
 * completion flags.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class OfferList(
    val header: Header,
    val body: Body
) {
    data class Body(
        val list: List<MyList>,
        val is_next: Int,
        val next_page: Int,
        val is_complete: Int
    ) {
        /**
         * One order row, whose end_date and pricing are kept as raw strings rather than dates or
         * numbers.
         */
        data class MyList(
            val order_id: Int,
            val order_name: String,
            val customer: String,
            val customer_phone: String,
            val service_address: String,
            val end_date: String,
            val trade_type:Int,
            val service_type: Int,
            val pricing: String
        )
    }
}
