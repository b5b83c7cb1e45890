/*
 * This is a one-method callback; scroll() takes no arguments and returns nothing.
 */
package com.elvevia.elvevia.util

interface OnScrollBottom {
    fun scroll()
}
