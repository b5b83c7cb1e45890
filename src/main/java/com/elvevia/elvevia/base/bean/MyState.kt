/*
 * Holds text and type with a mutable state flag, which equals and hashCode include.
 */
package com.elvevia.elvevia.base.bean

data class MyState(
    val text: String,
    val type: String,
    var state: Boolean
)
