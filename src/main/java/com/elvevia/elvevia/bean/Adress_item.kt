/*
 * Groups an area's id and name with its list of streets.
 */
package com.elvevia.elvevia.bean

data class Adress_item(
    val aid:String,
    val aname: String,
    val street:List<Streets>
) {
    data class Streets(
        val sid:String,
        val sname: String
    )
}
