/*
 * Wraps a single string message in an immutable data class.
 */
package com.elvevia.elvevia.base.bean

data class MessageEvent(
        val message: String
)
