/*
 * Holds a response of a shared Header and a Body of integer flags, counts, strings and nested
 * records; the types carry no logic of their own.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Home(
    val header: Header,
    val body: Body
) {
    /**
     * Every property is non-null with no default, so each value must be supplied when a Body is
     * built.
     */
    data class Body(
        val is_sign: Int,
        val is_new_message: Int,
        val banner: List<Banner>,
        val wait_appointment_count: Int,
        val wait_visit_count: Int,
        val wait_quote_count: Int,
        val how_take_order_url: String,
        val elvevia_radio: List<String>,
        val redPacket: RedPacked,
        val is_deposit: Int,
        val deposit_money: String,
        val listMessage: ListMessage,
        val article_status: Int
    ) {
        data class RedPacked(
            val is_has_redPacket: Int,
            val name: String,
            val type: Int
        )

        data class Banner(
            val path: String,
            val imgUrl: String,
            val title: String
        )

        /**
         * One record with two times and two titles, not a collection.
         */
        data class ListMessage(
            val CreateTime: String,
            val OnCreateTime: String,
            val OnTitle: String,
            val Title: String
        )
    }
}
