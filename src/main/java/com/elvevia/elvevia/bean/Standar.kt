/*
 * Pairs a shared Header with a list of titled, id-numbered link entries.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Standar(
        val header: Header,
        val body: List<Body>
) {
    data class Body(
            val title: String,
            val link_url: String,
            val id: Int
    )
}
