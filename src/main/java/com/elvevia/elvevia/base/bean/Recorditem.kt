/*
 * Holds one order's quote record, with price and times kept as strings.
 */
package com.elvevia.elvevia.base.bean

data class Recorditem (
    val  orderName:String,
    val  orderId:Int,
    val  quoteId:Int,
    val  quotePrice:String,
    val  ReleaseUser:String,
    val  CreateTime:String,
)
