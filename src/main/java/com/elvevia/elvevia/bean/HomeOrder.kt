/*
 * Holds the home-page order reply: a header plus a body of per-status counts and a list of visit
 * tasks.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * 首页订单状态
 */
data class HomeOrder(val header: Header, val body: Body) {
    data class Body(val wait_appointment: Int, val wait_pick_up: Int, val wait_visit: Int, val wait_complete: Int, val wait_draw_money: Int,val visit_task: List<Visit>) {

        /**
         * Each visit entry pairs week and date strings with a count.
         */
        data class Visit(val visit_week: String, val visit_date: String, val visit_count: Int,val icon :Int)
    }

}
