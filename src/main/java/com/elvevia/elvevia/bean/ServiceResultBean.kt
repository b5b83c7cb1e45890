/*
 * Holds a coded response with a message and one content record.
 */
package com.elvevia.elvevia.bean

import java.io.Serializable

data class ServiceResultBean(
        val code: Int,
        val msg: String,
        val data: Body
) : Serializable {
    /**
     * Serializable too, since serializing the outer bean also writes this field.
     */
    data class Body(
            val order_id: String,
            val content: String,
            val content_type: String,
            val user_id: String,
            val user_type: Int,
            val create_date: String
    ) : Serializable
}
