/*
 * Response pairing a shared Header with a Body whose entries all fall under one class name.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * 帮助中心-列表
 */
data class Problem(val header: Header, val body: Body) {
    data class Body(val class_name: String, val list: List<classList>) {
        data class classList(val title: String, val Id: Int, val link_url: String)
    }
}
