/*
 * Pairs fixed text and type strings with a state flag that stays mutable after construction.
 */
package com.elvevia.elvevia.bean

data class MyState(
    val text: String,
    val type: String,
    var state: Boolean
)
