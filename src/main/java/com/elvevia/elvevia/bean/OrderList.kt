/*
 * Holds one page of an order listing as immutable data: an OrderList pairs a Header with a Body,
 * and the Body carries the page's orders along with the is_next and next_page values. Nothing here
 * computes or checks values; each field keeps only what it is built with, and as data classes they
 * get value equality, copy and component functions from Kotlin.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * Both properties have non-null types, so Kotlin code cannot build an OrderList without a header
 * and a body.
 */
data class OrderList(val header: Header, val body: Body
) {
    /**
     * is_next and next_page are plain Ints kept as given; no rule links them to each other or to
     * the list size.
     */
    data class Body(val list: List<Order>,
                     val is_next: Int,
                     val next_page: Int
                )
    {
        /**
         * Money fields such as pricing, order_price and actual_payment, and all dates, are
         * Strings, so any arithmetic or date comparison needs parsing by the caller. Fields named
         * is_… or can_… are Ints rather than Booleans.
         */
        data class Order(
                                  val order_id: Int,
                                  val order_name: String,
                                  val customer: String,
                                  val customer_phone: String,
                                  val service_address: String,
                                  /*订单状态*/
                                  val status: Int,
                                  val end_date: String,
                                  /*订单类型*/
                                  val trade_type: Int,
                                  val service_type: Int,
                                  /*报价*/
                                  val pricing: String,
                                  /*订单金额*/
                                  val order_price: String,
                                  val appoint_result: Int,
                                  val appointment_end_date: String,
                                  val is_refund: Int,
                                  val refund_id: Int,
                                  /*申请退款原因*/
                                  val refund_desc: String,
                                  val status_desc: String,
                                  val is_arrival: Int,
                                  /*上门日期*/
                                  val visit_date: String,
                                  /*上门日期描述*/
                                  val visit_date_desc: String,
                                  /*上门时间区间*/
                                  val visit_time_interval: String,
                                  /*是否可以修改上门日期*/
                                  val can_update_visit_time: Int,
                                  /*未按时到达原因*/
                                  val appoint_fail_reason: String,
                                  val appoint_picture: String,
                                  val is_business_order: Int,
                                  val chat_is_read: Int,
                                  /*是否有测量图*/
                                  val is_measure_img: Int,
                                  /*测量图类型*/
                                  val measure_img_type: Int,
                                  val is_show_text: Int,
                                  val actual_payment: String
                                  )
    }
}
