/*
 * Account check reply: a Header plus an integer result and its text description.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Register_account(
    val header: Header,
    val body: Body
) {
    data class Body(
        val is_check: Int,//账号校验结果
        val check_desc: String//校验描述
    )
}
