/*
 * Holds a Header and a flat list of id/name entries, each with a mutable statuses flag.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class CitysBean (
    val header: Header,
    val body: List<Body>
){
    data class Body(
        val id: String,
        val name: String,
        var statuses: Boolean
    )
}
