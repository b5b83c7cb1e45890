package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * 综合评分数据
 */
data class Synthetical(
    val header: Header,
    val body: Body
){
    /**
     * 身体数据
     * @param score_comment 评价
     * @param service_total_score 总得分
     * @param service_count 评价自己的人
     * @param service_score 服务打分
     * @param favorable_rate 好评率
     * @param appoint_rate 完成率
     * @param visit_rate 上门率
     * @param sign_count 总签到数
     * @param complain_count 投诉数
     * @param service_punish_url 违规处罚链接
     * @param service_rule_url 服务规则链接
     */
    data class Body(
        val score_comment: String,
        val service_total_score: Int,
        val service_count: Int,
        val service_score: String,
        val favorable_rate: Int,
        val appoint_rate: Int,
        val visit_rate: Int,
        val sign_count: Int,
        val complain_count: Int,
        val service_punish_url: String,
        val service_rule_url: String
    )
}
