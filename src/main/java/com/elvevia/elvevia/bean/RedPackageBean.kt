/*
 * Pairs a Header with one Body holding an Int flag, a price string and a message string.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class RedPackageBean(val header: Header,
                          val body: Body) {
    data class Body(val is_redpacket_ok: Int,
                    val price: String,
                    val packet_massage: String)
}
