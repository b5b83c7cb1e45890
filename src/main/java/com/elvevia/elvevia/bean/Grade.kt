/*
 * Immutable data classes pairing a response Header with a Body that describes the user's level,
 * the next level and every entry of level_list.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * 等级信息
 */

data class Grade(
        val header: Header,
        val body: Body
){
    data class Body(
            val level_list: List<Level_list>,
            val user_level: String,
            val level: Int,
            val next_exp: Int,
            val next_level: String,
            val master_level_url: String
    ){
        /**
         * Each element of level_list carries a level name with its experience and award values.
         */
        data class Level_list(
                val level_name: String,
                val level_exp: Int,
                val level_award: Int
        )
    }
}
