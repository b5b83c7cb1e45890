/*
 * Pairs a shared Header with a Body describing a wallet's balance, income, deposit and bound bank
 * account.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * 钱包
 */


data class Wallet(


    val header: Header,
    val body: Body
) {
    /**
     * Amount fields are Strings, so any arithmetic needs parsing first.
     */
    data class Body(
            val balance: String,
            val extract_price: String,
            val today_income: String,
            val is_deposit: Int,
            val deposit_money: String,
            val is_bind: Int,
            val bank_no: String,
            val bank_user: String,
            val bank_name: String)

}
