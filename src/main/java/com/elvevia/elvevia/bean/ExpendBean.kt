/*
 * Holds one page of gold records: a type code, entries with remark, time and amount, and the
 * paging fields is_next and next_page.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class ExpendBean(
    val header: Header,
    val body: Body
) {
    data class Body(
        val gold_type: Int,
        val list: List<Date>,
        val is_next: Int,
        val next_page: Int
    ){
        data class Date(
            val gold_remark: String,
            val gold_addtime: String,
            val gold_num: String
        )
    }
}
