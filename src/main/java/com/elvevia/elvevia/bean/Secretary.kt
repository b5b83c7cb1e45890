/*
 * A Header plus a list of Body entries, each a class name, description and class_id.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Secretary(
    val header: Header,
    val body: List<Body>
) {
    data class Body(
        val className: String,
        val description: String,
        val class_id: Int
    )
}
