/*
 * Wraps one mutable Boolean, so holders can flip the flag in place.
 */
package com.elvevia.elvevia.bean

data class IsChangeDate(var isChangeDate: Boolean)
