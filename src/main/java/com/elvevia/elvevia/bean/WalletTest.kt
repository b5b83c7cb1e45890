/*
 * Pairs a Header with a Body of one phone String and an Int bank_id.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class WalletTest(




    val header: Header,
    val body: Body
) {
    data class Body(
            val phone: String,
            val bank_id: Int
            )

}
