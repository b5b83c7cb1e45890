/*
 * Holds one boolean flag that stays mutable after construction.
 */
package com.elvevia.elvevia.bean

data class Isok(
    var isok: Boolean
)
