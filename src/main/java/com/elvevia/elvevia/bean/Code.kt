/*
 * Holds just a Header, with no body field.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Code (
        val header: Header
)
