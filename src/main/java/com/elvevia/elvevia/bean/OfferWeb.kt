/*
 * Models a response whose body carries only a single url string.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class OfferWeb(
    val header: Header,
    val body: Body
) {
    data class Body(
        val url: String
    )
}
