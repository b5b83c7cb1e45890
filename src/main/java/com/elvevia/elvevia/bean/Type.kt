/*
 * Models a header plus a list of services, each with attributes; both levels carry a mutable
 * status flag.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Type(val header: Header, var body: List<Body>) {

    data class Body(val sid: String, val sname: String, val attr: List<Attr>, var status: Boolean) {
        data class Attr(val aid: String, val attr_name: String,var status: Boolean)
    }
}
