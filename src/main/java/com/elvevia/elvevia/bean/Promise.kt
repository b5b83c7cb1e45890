/*
 * Response pairing a shared Header with a Body that lists text-only promise entries.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Promise(val header: Header, val body: Body) {
    data class Body(val promise_list: List<PromiseList>) {
        data class PromiseList(val content: String)
    }
}
