/*
 * Holds a response header and a list of extract entries, each with price, creation time and
 * status.
 */
package com.elvevia.elvevia.base.bean

data class WalletRecord(
    val header: Header,
    val body: Body
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )
    data class Body(
        val extractList: List<ExtractList>
    ) {
        /**
         * Carries the same three fields as WalletRecordItem.
         */
        data class ExtractList(
            val price: String,
            val createTime: String,
            val status: Int
        )
    }
}
