/*
 * Response whose Body carries a single link alongside the shared Header.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * 用户协议
 */
data class Protocol(val header: Header, val body: Body) {
    data class Body(val link: String)
}
