/*
 * Wraps a header with a body holding an image URL and thumbnail.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Imagess(val header: Header, val body: Body) {
    data class Body(val url: String, val thumb: String)
}
