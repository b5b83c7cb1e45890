/*
 * Pairs a Header with a Body of payment signing fields, each a String, including nonce, prepay id
 * and timestamp.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class PayBean(
        val header: Header,
        val body: Body
) {
    data class Body(
        val sign: String,
        val appid: String,
        val noncestr: String,
        val package_name: String,
        val partnerid: String,
        val prepayid: String,
        val timestamp: String
    )
}
