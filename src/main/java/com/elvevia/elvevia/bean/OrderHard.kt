/*
 * Holds an order's detail as plain immutable data: a header paired with a body of mostly strings
 * and integer codes. Nested types cover refund details, price raises and status log entries. No
 * member computes anything, so every value is exactly what was passed to the constructor.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * Equality, hashing and copy come from the data class and cover both the header and the body.
 */
data class OrderHard(val header: Header, val body: Body) {
    /**
     * Every field is non-null except demand_img, so callers must handle that list being absent.
     * Prices and amounts are strings and must be parsed before any arithmetic.
     */
    data class Body(
        val order_id: Int,
        val order_name: String,
        val order_no: String,
        val service_address: String,
        val release_name: String,
        val demand_desc: String,
        val expect_date: String,
        val estimat_price: String,
        val order_price: String,
        val release_phone: String,
        val visit_time_interval: String,
        val visit_date: String,
        val status: Int,
        val is_refund: Int,
        val comment_type: Int,
        val service_quality: Int,
        val service_efficiency: Int,
        val service_attitude: Int,
        val appoint_fail_reason: String,
        val location: String,
        val appoint_result: Int,
        val status_desc: String,
        val status_remark: String,
        val order_log: List<OrderLog>, //订单状态日志列表
        val is_has_refund: Int,
        val refund_id: Int,
        val refund_info: Refund_info,
        val is_has_raise: Int,//当前服务单是否产生了“满意加价”
        val is_raise_reduce: Int,//当前服务单是否是“满意加价”的
        val raise_info: RaiseInfo,
        val demand_img: List<Demandimg>?,
        val appoint_picture: String, //上门凭证
        val is_business_order: Int, //是否商家订单
        val is_show_text: Int,
        val actual_payment: String, //实付款
        val business_name: String,
        val business_phone: String, //	服务网点电话
        val is_can_reduce: Int //是否可以减价
    ) {
        data class Refund_info(
            val title: String,
            val desc: String,
            val refund_status: Int
        )

        /**
         * Holds the total and initial price alongside two lists, list and list_price, which share
         * the RaiseList entry type.
         */
        data class RaiseInfo(
            val total_price: String,
            val initial_price: String,
            val initial_desc: String,
            val list: List<RaiseList>,
            val list_price: List<RaiseList>
        ) {
            data class RaiseList(
                val raise_price: String,//加价金额
                val create_date: String,//日志创建时间
                val remark: String,
                val type: Int
            )
        }

        /**
         * Each entry carries its own create_date and log_status, and the enclosing list keeps
         * entries in the order they were supplied.
         */
        data class OrderLog(
            val create_date: String, //日志创建时间
            val log_status: Int,
            val appoint_date: String,//预约日期
            val remark: String, //备注
            val title: String, //标题
            val desc: String //描述
        )
    }
}
