/*
 * Response header pairing a numeric code with its message.
 */
package com.elvevia.elvevia.base

data class Header(
    val rspCode: Int,
    val rspMsg: String
)
