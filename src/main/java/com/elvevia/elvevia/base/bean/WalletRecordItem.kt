/*
 * Standalone record of price, creation time and status, with the same fields as WalletRecord's
 * nested ExtractList.
 */
package com.elvevia.elvevia.base.bean

data class WalletRecordItem(
    val price: String,
    val createTime: String,
    val status: Int
)
