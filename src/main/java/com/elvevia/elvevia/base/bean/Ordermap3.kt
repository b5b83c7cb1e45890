/*
 * Holds one integer order type; being a plain class, instances compare by reference.
 */
package com.elvevia.elvevia.base.bean

class Ordermap3 (
    val OrderType: Int
)
