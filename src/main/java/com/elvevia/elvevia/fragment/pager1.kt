/*
 * Static page that only inflates R.layout.pager1; init and setListener do nothing.
 */
package com.elvevia.elvevia.fragment

import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseFragment

class pager1 : BaseFragment() {


    override fun getLayout()= R.layout.pager1

    override fun init() {

    }

    override fun setListener() {

    }
}
