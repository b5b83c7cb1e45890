/*
 * Nests a header over top-level entries, each holding cities, each holding areas (towns or
 * streets).
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Adress(
    val header: Header,
    val body: List<Body>
) {
    data class Body(
        val pid: String,
        val name: String,
        val city: List<City>
    ) {
        data class City(
            val cid: String,
            val name: String,      //  市/县/区
            val area: List<Area>
        ) {
            /**
             * Only status is var, so an area's flag can change in place while its id and name stay
             * fixed.
             */
            data class Area (    //乡镇/街道id,name:名称
                val aid:String,
                val name: String,
                var status:Boolean
            )


        }

    }
}
