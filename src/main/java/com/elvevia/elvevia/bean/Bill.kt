/*
 * Models a paged bill listing: a Header, plus a Body whose records are grouped under time entries.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Bill(val header: Header, val body: Body) {
    data class Body(val is_next: Int,
                    val next_page: Int,
                    val list: List<timeList>
    ){
        /**
         * Only time is a var in this model, so a group's label can be reassigned after
         * construction.
         */
        data class timeList(
                var time: String,
                val list: List<typeList>
        ){
            data class typeList (
                    val record_id:Int,
                    val tradeName: String,
                    val type: Int,
                    val time :String,
                    val amount: String
            )
        }
    }
}
