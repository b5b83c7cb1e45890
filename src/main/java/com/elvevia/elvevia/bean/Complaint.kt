/*
 * Pairs a shared Header with a complaint Body; being data classes, both compare by value and get
 * copy and toString.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Complaint(val header: Header, val body: Body) {

    /**
     * Every field is non-null; complaints_type is the only numeric one.
     */
    data class Body(  val order_name :String,  val order_no: String,val order_master: String,
                      val complaints_type: Int,val  complaints_result: String,val complaints_class : String,
                     val content: String,val complaints_img : List<String>)

}
