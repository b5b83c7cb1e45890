/*
 * Holds one appointment order as an immutable data class, with the price and all times kept as
 * strings and the status as a raw integer.
 */
package com.elvevia.elvevia.base.bean

data class Appointitem(val orderId: Int,
                       val hireTime: String,
                       val orderName: String,
                       val orderType: String,
                       val price: String,
                       val status: Int,
                       val appointmentTime: String,
                       val visitTime: String,
                       val customerName: String)
