/*
 * Immutable data classes model a quote response: a header with a response code and message, and a
 * body describing one order, its images and its quoted price.
 */
package com.elvevia.elvevia.base.bean

data class QuoteId (

    val header : Header,
    val body   : Body

){

    data class Header (

        val rspCode : Int,
        val rspMsg  : String

    )

    /**
     * Prices and the service time are held as plain strings and are not parsed here.
     */
    data class Body (

        val orderName      : String,
        val orderType      : String,
        val orderNo        : String,
        val serviceTime    : String,
        val address        : String,
        val estimatedprice : String,
        val demandContent  : String,
        val orderImg       : List<OrderImg>,
        val quotePrice     : String

    ){

        /**
         * Each order image is represented only by its url string.
         */
        data class OrderImg (

            val url : String

        )

    }

}
