/*
 * Pairs a shared Header with one body of two integer flags and a description.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Start(
        val header: Header,
        val body: Body
) {
    data class Body(
            val is_complete_info: Int,
            val is_check: Int,
            val check_desc: String
    )
}
