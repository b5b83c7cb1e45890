/*
 * Pairs a shared Header with a Body that holds a single integer, isCheck.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Authen(
    val header: Header,
    val body: Body
) {
    data class Body(
        val isCheck: Int
    )
}
