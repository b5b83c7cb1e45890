/*
 * Immutable holder pairing a Header with a Body of order and refund fields plus a list of DisList
 * entries.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Disposal(val header: Header, val body: Body) {
    data class Body(
        val list: List<DisList>, val order_no: String, val order_id: Int, val order_name: String,
        val refund_price: String, val refund_type: Int, val order_service_type: Int
    ) {
        /**
         * Each entry has its own refund_type and refund_price, apart from those on Body.
         */
        data class DisList(
            val user_type: Int, val create_date: String, val refund_status: Int,
            val refund_master_remark: String, val refund_type: Int,
            val refund_price: String, val refund_remark: String, val end_date: String,
            val info_type: Int, val remark: String
        )
    }
}
