/*
 * A plain pair of an integer code and a message string.
 */
package com.elvevia.elvevia.bean

data class ServiceHead(
    val code: Int,
    val msg: String
)
