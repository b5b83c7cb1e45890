/*
 * Immutable holder pairing a response code and message with a version body.
 */
package com.elvevia.elvevia.base.bean

data class Version(
    val header: Header,
    val body: Body
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )
    /**
     * Version string, numeric version code and download link.
     */
    data class Body(
        val versions: String,
        val downloadlink: String,
        val versionsCode: Int
    )
}
