package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * A page of chat history; list holds the messages in the ServiceResultBean.Body shape.
 */
data class OldChatBean(val header: Header, val body: Body) {
    data class Body(
            val is_next: Int,
            val next_page: Int,
            val list: List<ServiceResultBean.Body>
    )
}
