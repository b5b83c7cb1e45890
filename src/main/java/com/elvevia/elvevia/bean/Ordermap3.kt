/*
 * Wraps a single order type code, stored as an Int.
 */
package com.elvevia.elvevia.bean

data class Ordermap3(
        val OrderType:Int//订单类型
)
