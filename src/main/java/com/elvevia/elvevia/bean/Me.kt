/*
 * Models a profile response as a Header plus a read-only Body.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Me(
    val header: Header,
    val body: Body
) {
    /**
     * balance, deposit_money and gold are Strings rather than numbers, so arithmetic on them needs
     * parsing first.
     */
    data class Body(
        val head: String,
        val name: String,
        val balance: String,
        val service_score: Int,
        val is_wallet_pwd: Int,
        val is_deposit: Int,
        val master_level: Int,
        val deposit_money: String,
        val profile_status: Int,
        val gold:String,
        val is_contractor:Int
    )
}
