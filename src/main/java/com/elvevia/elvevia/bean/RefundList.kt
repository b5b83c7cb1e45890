/*
 * Models one page of refunds: a shared Header plus a Body whose is_next and next_page say whether,
 * and which, page to fetch next.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class RefundList(
    val header: Header,
    val body: Body
) {
    data class Body(
        val is_next: Int,//是否有下一页
        val next_page: Int,//下一页页码
        val list: List<MyList>
    ){
        /**
         * One refund row; price and dates are kept as strings, not parsed.
         */
        data class MyList(
            val order_id: Int,//订单id
            val price: String,//商品总价
            val create_date: String,//下单时间
            val refund_id: Int,//退款Id
            val status: Int,//退款状态
            val refund_type: Int,//退款类型
            val order_no: String,//订单编号
            val user_name: String,//买家昵称
            val end_time: String,
            val refund_desc: String//退款理由
        )
    }
}
