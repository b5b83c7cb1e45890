/*
 * Holds a single flag, isfinish, which can be changed after construction.
 */
package com.elvevia.elvevia.bean

data class FinishServiceBean(
    var isfinish: Boolean
)
