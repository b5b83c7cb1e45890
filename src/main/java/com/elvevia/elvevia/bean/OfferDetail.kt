/*
 * Holds an offer detail as immutable data classes: a shared Header paired with a Body describing
 * one order, which nests pickup details, a warehouse contact and a list of goods lines. There is
 * no logic beyond what data classes generate, so equality, hashing and copy cover every
 * constructor property.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class OfferDetail(val header: Header, val body: Body) {
    /**
     * Fields prefixed is_ are held as Int rather than Boolean, and pricing and quote_price as
     * String, so callers must convert them before testing or doing arithmetic.
     */
    data class Body(val order_id: Int,
                    val order_type: String,
                    val service_type: String,
                    val order_no: String,
                    val service_address: String,
                    val release_name: String,
                    val customer_name: String,
                    val is_elevator: Int,
                    val floor_num: Int,
                    val demand_desc: String,
                    val expect_date: String,
                    val trade_type: Int,
                    val pricing: String,
                    val contact_phone: String,
                    val customer_phone: String,
                    val is_pick: Int,
                    val pickup_type: Int,
                    val pick_info: Pickinfo,
                    val warehouse_info: Warehouse,
                    val order_goods: List<Order>,
                    val quote_end_date: String,
                    val quote_price: String,
                    val location:String,
                    val is_complete:Int) {
        /**
         * Pickup details for the order; packages_num and other_pay_price are Strings, not numbers.
         */
        data class Pickinfo(val is_arrival: Int,
                            val arrival_time: String,
                            val logistics_name: String,
                            val logistics_no: String,
                            val packages_num: String,
                            val is_other_pay: Int,
                            val other_pay_price: String,
                            val pickup_address: String,
                            val pickup_phone: String)

        /**
         * Warehouse contact, kept apart from the Body's own contact_phone.
         */
        data class Warehouse(val detail_address: String,
                             val contact_name: String,
                             val contact_phone: String)

        /**
         * One goods line; cover_img is a single String while goods_img holds a list.
         */
        data class Order(val type_name: String,
                         val goods_num: String,
                         val unit: String,
                         val goods_brand: String,
                         val goods_spec: String,
                         val remark: String,
                         val ask: String,
                         val cover_img: String,
                         val goods_img: List<String>)
    }
}
