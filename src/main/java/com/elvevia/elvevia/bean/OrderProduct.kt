/*
 * Declares immutable data holders for one order record. The outer object pairs a shared Header
 * with a Body. The Body carries the order's scalar fields plus nested pick-up, warehouse, goods,
 * log, refund and price-adjustment records. None of these types has logic beyond what Kotlin
 * generates for data classes (equals, hashCode, toString, copy, componentN), so any checks or
 * conversions must happen where instances are built or read.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * Every property here and in the nested classes is non-nullable with no default, so each
 * constructor call must supply every value.
 */
data class OrderProduct(
    val header: Header,
    val body: Body
) {
    /**
     * Fields whose names begin with is_ are plain Int, and amounts such as order_price and
     * actual_payment are String, so nothing here limits the former to 0 or 1 or checks that the
     * latter parse as numbers.
     */
    data class Body(
        val order_id: Int,
        val order_type: String,
        val service_type: String,
        val order_no: String,
        val visit_time_interval: String,
        val visit_date: String,
        val status: Int,
        val is_refund: Int,
        val order_price: String,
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
        val comment_type: Int,
        val service_quality: Int,
        val service_efficiency: Int,
        val service_attitude: Int,
        val appoint_fail_reason: String,
        val appoint_result: Int,
        val is_pick: Int,
        val pickup_type: Int,
        val pick_info: PickInfo,
        val warehouse_info: WarehouseInfo,
        val order_goods: List<OrderGoods>,
        val status_desc: String,//状态描述
        val location: String,//状态地点
        val status_remark: String,//状态说明
        val order_log:List<OrderLog>,
        val is_has_refund:Int,
        val refund_id:Int,
        val refund_info:RefundInfo,
        val is_has_raise:Int,
        val is_raise_reduce:Int,
        val raise_info: RaiseInfo,
        val appoint_picture: String,
        val is_business_order: Int,//是否技工邀请的单
        val is_measure_img: Int,//是否有量尺订单图片
        val measure_img_type: Int,//量尺来源
        val actual_payment: String,//订单实付
        val business_name: String,//技工名称
        val business_phone: String,//技工电话号码
        val is_can_reduce: Int, //是否可以申请调价

    ) {
        // Calling copy() on Body shares this nested instance rather than duplicating it, because
        // data-class copy is shallow.
        data class PickInfo(
            val is_arrival: Int,
            val arrival_time: String,
            val logistics_name: String,
            val logistics_no: String,
            val packages_num: String,
            val is_other_pay: Int,
            val other_pay_price: String,
            val pickup_address: String,
            val pickup_phone: String
        )

        data class WarehouseInfo(
            val detail_address: String,
            val contact_name: String,
            val contact_phone: String
        )

        // goods_img is a List while cover_img is a single String; equality of two OrderGoods
        // compares goods_img element by element.
        data class OrderGoods(
            val type_name: String,
            val goods_num: Int,
            val goods_brand: String,
            val goods_spec: String,
            val remark: String,
            val ask: String,
            val cover_img: String,
            val unit: String,
            val goods_img: List<String>
        )

        // Nothing here orders log entries, so anything reading Body.order_log sees them in the
        // sequence the list was built with.
        data class OrderLog(
            val create_date :String,
            val log_status :Int,
            val appoint_date :String,
            val remark :String,
            val title :String,
            val desc :String,
        )
        //退款详情
        data class RefundInfo(
            val title :String,
            val desc :String,
            val refund_status:Int
        )
        //调价信息
        data class RaiseInfo(
            val total_price :String,
            val initial_price :String,
            val initial_desc :String,
            val list :List<RaiseList>,
            val list_price :List<RaiseList>,
        ){
            /**
             * RaiseList is the element type of both list and list_price in RaiseInfo, so both
             * lists carry the same four fields, and type is an unconstrained Int.
             */
            data class RaiseList (
                val raise_price: String, //  调节金额
                val create_date: String, // 调价时间
                val remark: String, //调价备注
                val type: Int // 调价类型
            )
        }

    }
}
