package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * 评价数据
 * @param header 状态数据
 * @param body 身体数据
 */
data class Suggest(
    val header: Header,
    val body: Body
){
    /**
     * 身体数据
     * @param self_introduction 简介
     * @param img 图片
     */
    data class Body(
        val self_introduction: String,
        val img: List<Img>
    ){
        /**
         * 图片
         * @param img_url 图片url
         * @param img_thumb_url 缩略图图片url
         */
        data class Img(
            val img_url: String,
            val img_thumb_url: String
        )
    }
}
