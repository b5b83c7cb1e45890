/*
 * Holds one text value with a mutable boolean flag beside it.
 */
package com.elvevia.elvevia.bean

data class Stutas(

        val content: String,
        var stutas: Boolean
)
