/*
 * Request shape pairing a shared Header with a body holding bank name and number.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class AddCode(
    val header: Header,
    val body: Body
) {
    data class Body(
        val bank_name: String,
        val bank_no: String
    )
}
