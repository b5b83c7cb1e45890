/*
 * Holds the details of one comment on an order alongside a shared Header, including names, three
 * Int service scores, both user_evaluate and master_evaluate texts, the order identifiers and a
 * list of Tag entries.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class AssessManage(
    val header: Header,
    val body: Body
) {
    data class Body(
        val master_name :String,
        val head_img: String,
        val order_name: String,
        val comment_type:Int,
        val service_quality:Int,
        val service_attitude: Int,
        val service_efficiency:Int,
        val master_exp: String,
        val comment_time :String,
        val user_evaluate:String,
        val master_evaluate: String,
        val evaluate_tag: List<Tag>,
        val order_id : Int,
        val service_type: Int
    ) {
        data class Tag(
            val tag_name:String,
            val tag_type:Int
        )
    }
}
