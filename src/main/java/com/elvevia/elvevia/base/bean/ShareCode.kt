/*
 * Pairs a header, reused from Appoint.Header, with a Body holding invite details, integer totals
 * and a list of rows.
 */
package com.elvevia.elvevia.base.bean

data class ShareCode(
        val header: Appoint.Header,
        val body: Body
) {
    data class Body(
            val list: List<MyList>,
            val inviteCode: String,
            val inviteCount: Int,
            val amount:Int,
            val income:Int,
            val uncome:Int,
            val remark:String
    ) {
        /**
         * Each row keeps commission as a String, unlike the Int totals in Body.
         */
        data class MyList (
                val name:String,
                val commission:String,
                val type:String
        )
    }
}
