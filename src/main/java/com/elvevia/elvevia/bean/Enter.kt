/*
 * Models an invite response as a header plus a body with the invite code, links, invite count and
 * total amount, and two nested lists: invitees and a ranking.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Enter(
    val header: Header,
    val body: Body
) {
    data class Body(
        val invite_code: String,
        val invite_rule_url: String,
        val invite_url: String,
        val invite_count: Int,
        val invite_total_amount: String,
        val app_url: String,
        val invite_register_url: String,
        val invite_list: List<inviteList>,
        val invite_rank: List<inviteRank>
    ){

       /**
        * One entry of invite_list, holding an invitee's phone and registration time.
        */
       data class inviteList(
            val invitee_phone: String,  // 被邀请注册用户手机号
            val create_date: String   // 注册时间
        )

        data class inviteRank(
            val master_name: String,
            val master_area: String,
            val total_amount: String  // 奖励总额
        )
    }
}
