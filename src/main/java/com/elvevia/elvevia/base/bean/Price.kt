/*
 * Models a response whose Body holds a list of price entries; each entry keeps its price, remark
 * and creation time as Strings.
 */
package com.elvevia.elvevia.base.bean

data class Price(
    val header: Header,
    val body: Body
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )

    data class Body(
        val raisePriceList: List<RaisePriceList>
    ) {
        data class RaisePriceList(
            val price: String,
            val remark: String,
            val createTime: String
        )
    }
}
