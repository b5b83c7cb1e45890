/*
 * Pairs an Int and a String with status, the only mutable field.
 */
package com.elvevia.elvevia.bean

data class Pay (val int:Int,
                val string:String,
                 var status:Boolean)
