/*
 * Holds two mutable strings, a and t, both reassignable after construction.
 */
package com.elvevia.elvevia.bean

data class AreaBean(
        var a:String,
        var t:String
)
