package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * 主页数据
 */
data class Homepage(
    val header: Header,
    val body: Body
){
    /**
     * Both properties are non-nullable, so a Body always holds user info and user data together.
     */
    data class Body(
        val userInfo: UserInfo,
        val userDate: UserDate,
    ){
        /**
         * 用户个人信息
         *
         * @property userName 用户名
         * @property age 年龄
         * @property sex 性别
         * @property location 所在地[省份 城市]
         * @property serviceName 服务名称
         * @property serviceCity 服务城市
         * @property serviceArea 服务区域
         * @property employersImpression 雇主印象
         */
        //下面全部非空
        data class UserInfo(
            val userName: String,
            val age: Int,
            val sex: String,
            val location: String,
            val serviceName: String,
            val serviceCity: String,
            val serviceArea: String,
            val employersImpression: List<EmployersImpression>
        ){
            /**
             * Renaming these underscore names also renames the matching copy() parameters at every
             * call site.
             */
            data class EmployersImpression(
                //下面全部非空
                val tag_name : String,
                val tag_type : Int
            )
        }

        /**
         * 用户数据
         *
         * @property joinDate 加入天数
         * @property totalAmount 总交易服务金额
         * @property thisMonth 这个月服务单量
         * @property lastMonth 上个月服务单量
         * @property lastTwoMonth 上上个月服务单量
         * @property pushOrder 推送订单
         * @property quoteOrder 报价订单
         * @property finishOrder 完成订单
         */
        data class UserDate(
            val joinDate: Int,
            val totalAmount : String,
            val thisMonth : String,
            val lastMonth : String,
            val lastTwoMonth : String,
            val pushOrder:PushOrder,
            val quoteOrder : QuoteOrder,
            val finishOrder : FinishOrder
        ){
            /**
             * Same fields as QuoteOrder and FinishOrder but a separate type, so a PushOrder never
             * equals a QuoteOrder or FinishOrder, even with identical counts.
             */
            data class PushOrder(
                val threeDay : Int,
                val sevenDay : Int,
                val thirtyDay : Int
            )
            /**
             * Mirrors PushOrder field for field.
             */
            data class QuoteOrder(
                val threeDay : Int,
                val sevenDay : Int,
                val thirtyDay : Int
            )
            /**
             * Mirrors PushOrder field for field.
             */
            data class FinishOrder(
                val threeDay : Int,
                val sevenDay : Int,
                val thirtyDay : Int
            )
        }
    }
}
