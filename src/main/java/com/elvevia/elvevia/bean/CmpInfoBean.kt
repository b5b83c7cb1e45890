/*
 * Pairs a Header with a single Body giving province, city and city_id as strings.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class CmpInfoBean (
    val header: Header,
    val body: Body
){
    data class Body(
        val province: String,
        val city: String,
        val city_id: String
    )
}
