/*
 * Immutable data classes model a home response: a header with a code and a message, and a body
 * carrying master figures, a quote count and a list of banners.
 */
package com.elvevia.elvevia.base.bean

data class Home(
    val header: Header,
    val body: Body
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )

    data class Body(
        val masterInfo: MasterInfo,
        val quoteCount: Int,
        val banner: List<Banner>
    ) {
        /**
         * Score and totalAmount are held as strings, not numbers.
         */
        data class MasterInfo(
            val score: String,
            val totalAmount: String,
            val serviceCount: Int,
            val isCheck: Int,
            val checkDesc: String
        )

        data class Banner(
            val imgUrl: String,
            val path: String
        )
    }
}
