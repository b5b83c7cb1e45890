/*
 * Pairs a Header with named entries; only each entry's status is mutable.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Street(
        val header: Header,
        val body: List<Body>
) {
    data class Body(
            val sid: String,
            val name: String,
            var status: Boolean
    )
}
