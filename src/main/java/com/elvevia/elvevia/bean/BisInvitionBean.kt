/*
 * Models a paged invitation response: a Header, plus a Body with one page of invitees and a
 * separate ranking list.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class BisInvitionBean(
    val header: Header,
    val body: Body
) {
    data class Body(
        val is_next: Int,
        val next_page: Int,
        val invite_list: List<Invite>,
        val invite_rank: List<Rank>
    ) {
        data class Invite(
            val invitee_phone: String,
            val total_amount: String,
            val invitee_xf: String
        )
        
        /**
         * Amounts here and in Invite are Strings, so summing or sorting them needs parsing first.
         */
        data class Rank(
            val index: Int,
            val invitee_phone: String,
            val amount: String
        )
    }
}
