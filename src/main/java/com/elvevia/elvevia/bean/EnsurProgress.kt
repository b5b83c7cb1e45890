/*
 * Immutable holder pairing a Header with a list of Body entries, each four strings.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class EnsurProgress(val header: Header, val body: List<Body>) {
    data class Body(
        val type: String, val amount: String,
        val status_desc: String, val create_time: String
    )
}
