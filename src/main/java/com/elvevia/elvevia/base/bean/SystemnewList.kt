/*
 * Flat message record whose isRead is a var, so it can be updated in place.
 */
package com.elvevia.elvevia.base.bean

data class SystemnewList(
        val messageId:Int,
        val orderId:Int,
        val orderStatus:Int,
        val title:String,
        val content: String,
        var isRead:Int,
        val createTime:String
)
