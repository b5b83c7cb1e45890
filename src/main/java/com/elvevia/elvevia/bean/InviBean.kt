/*
 * Carries the invitation reply: a header, plus a body whose code, count and total amount are all
 * strings, with rule and register URLs.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * 我的邀请
 */
data class InviBean(val header: Header, val body: Body) {
    data class Body(val HeadImg: String, val invite_code: String, val invite_count: String, val invite_total_amount: String, val invite_rule_url: String, val invite_register_url: String, val register_ewm: String)
}
