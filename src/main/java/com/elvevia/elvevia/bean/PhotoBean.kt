/*
 * Pairs a Header with a Body giving an image url and its thumb.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class PhotoBean(
        val header: Header,
        val body: Body
) {
    data class Body(
        val url: String,
        val thumb: String
    )
}
