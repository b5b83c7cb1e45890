/*
 * Holds one page of comments alongside a shared Header; Body carries the Lists entries, the paging
 * values is_next and next_page, and three separate counts that come with the page.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Assess(
    val header: Header,
    val body: Body
) {
    data class Body(
        val list: List<Lists>,
        val is_next: Int,
        val next_page: Int,
        val good_count:Int,
        val mid_count:Int,
        val bad_count: Int
    ) {
        data class Lists(
            val comment_type:Int,
            val user_evaluate: String,
            val comment_id:Int,
            val user_id:Int,
            val user_name:String,
            val create_date:String
        )
    }
}
