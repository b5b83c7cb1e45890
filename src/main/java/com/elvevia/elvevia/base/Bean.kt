/*
 * Holds WXAPP_ID as a compile-time constant, inlined wherever it is used.
 */
package com.elvevia.elvevia.base

object Bean {
    const val WXAPP_ID = "WX_APP_ID_PLACEHOLDER"
}
