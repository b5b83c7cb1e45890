/*
 * Models one response as a Header with a numeric result code and message, plus a Body describing a
 * single person.
 */
package com.elvevia.elvevia.base.bean

data class Presones(
        val header: Header,
        val body: Body
)
{
    data class Header(
            val rspCode: Int,
            val rspMsg: String
    )
    /**
     * Every field, phone numbers included, is a non-null String.
     */
    data class Body(
            val headImg: String,
            val userName: String,
            val IDCard: String,
            val sex: String,
            val phone: String,
            val emergencyPhone: String,
            val address: String,
            val serviceType: String,
            val serviceJob: String,
            val serviceAddress: String
    )
}
