/*
 * Registration reply: a shared Header plus a Body holding an access token.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Register(
    val header: Header,
    val body: Body
) {
    data class Body(
        val access_token: String
    )
}
