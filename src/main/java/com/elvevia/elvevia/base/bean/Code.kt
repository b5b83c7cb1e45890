/*
 * Wraps a single header carrying a numeric response code and message.
 */
package com.elvevia.elvevia.base.bean

data class Code(val header: Header) {
    data class Header(val rspCode: Int, val rspMsg: String)
}
