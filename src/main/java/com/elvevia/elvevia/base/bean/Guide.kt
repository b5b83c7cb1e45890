/*
 * Immutable data classes model a guide response: a header with a numeric code and a message, then
 * named groups, each listing manuals by title, description and url.
 */
package com.elvevia.elvevia.base.bean

data class Guide(
    val header: Header,
    val body: List<Body>
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )

    data class Body(
        val typeName: String,
        val manualList: List<ManualList>
    ) {
        data class ManualList(
            val title: String,
            val describe: String,
            val url: String
        )
    }

}
