package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

/**
 * 返回的头部
 */
data class Headers(
        val header: Header
)
