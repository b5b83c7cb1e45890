/*
 * Pairs fixed aid and attr_name strings with a status flag callers can change; because status
 * feeds the generated equals and hashCode, changing it alters how a stored Item compares.
 */
package com.elvevia.elvevia.bean

data class Item(
    val aid: String,
    val attr_name: String,
    var status: Boolean
)
