/*
 * Wraps a Header with a Body carrying access_token, check_desc and two Int flags, all read-only.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Login(
    val header: Header,
    val body: Body
) {
    data class Body(
        val access_token: String,
        val is_check: Int,
        val check_desc: String,
        val is_complete_info: Int
    )
}
