/*
 * Models a Header plus a three-level tree: each Body holds City entries, which hold Area entries;
 * only the statuses flags can change after construction.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class City (
    val header: Header,
    val body: List<City.Body>
){
    data class Body(
        val id: String,
        val name: String,
        val city: List<Body.City>,
        var statuses: Boolean
    ){
        /**
         * Shadows the outer City, so Body.City names this inner type rather than the top-level
         * class.
         */
        data class City (
            val id: String,
            val name: String,
            val area: List<City.Area>,
            var statuses: Boolean
        ){
            data class Area(
                val id: String,
                val name: String,
               var statuses: Boolean
            )
        }
    }
}
