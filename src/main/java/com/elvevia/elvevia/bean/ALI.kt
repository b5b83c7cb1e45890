/*
 * Immutable shape of a signed payment response: a signature, its type, and a nested record of
 * trade identifiers, amount and timestamp.
 */
package com.elvevia.elvevia.bean

data class ALI(
    val sign: String,
    val sign_type: String,
    val alipay_trade_app_pay_response: Info
) {
    data class Info(
        val code: Int,
        val msg: String,
        val app_id: String,
        val out_trade_no: String,
        val trade_no: String,
        val total_amount: String,
        val seller_id: String,
        val charset: String,
        val timestamp: String
    )
}
