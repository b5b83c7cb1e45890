/*
 * A service id and name with its attribute id-name pairs, carrying no status flags.
 */
package com.elvevia.elvevia.bean

data class Type_json(val service_id:String,val service_name:String,val attr:List<Attr>) {

    data class Attr(val attr_id:String, val attr_name:String)
}
