/*
 * Holds one order's detail as a header paired with a body. The price, date and phone fields are
 * kept as strings rather than as parsed numbers or dates.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Detail(val header: Header, val body: Body){
    /**
     * Only order_id and is_complete are Int. demand_img holds a list of Demandimg entries, which
     * may be empty.
     */
    data class Body(
            val order_id:Int,
            val order_name:String,
            val order_no:String,
            val service_address:String,
            val release_name : String,
            val demand_desc : String,
            val expect_date :String,
            val estimat_price : String,
            val order_price : String,
            val release_phone : String,
            val quote_end_date : String,
            val quote_price : String,
            val demand_img : List<Demandimg>,
            val location:String,
            val is_complete : Int
    )
}
