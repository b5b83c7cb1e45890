/*
 * Immutable pair of sid and name strings, compared by value.
 */
package com.elvevia.elvevia.bean

data class Content(val sid: String, val name: String)
