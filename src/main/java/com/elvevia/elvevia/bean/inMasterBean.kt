/*
 * Pairs a Header with a Body holding one page of In entries plus is_next and next_page paging
 * values.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class inMasterBean(
        val header: Header,
        val body: Body
) {
    data class Body(
            val is_next: Int,
            val next_page: Int,
            val list: List<In>
    ) {
        data class In(
                val name: String,
                val realname: Int,
                val gold: String
        )
    }
}
