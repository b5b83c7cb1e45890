/*
 * Holds one message record of plain string fields, Serializable so it can pass through Java
 * serialization.
 */
package com.elvevia.elvevia.bean

import java.io.Serializable

data class ClentMessageBean(
        val content_type:String,
        val message:String,
        val user_type:String,
        val order_id:String,
        val uid:String
):Serializable
