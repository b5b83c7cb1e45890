/*
 * Shows the user's service type, job and address from the "login" preferences on the second
 * profile page. Tapping the address hides the soft keyboard if the input method is active. Every
 * view access goes through view_layout with safe calls, so when view_layout is null the texts stay
 * unset and no listener is attached.
 */
package com.elvevia.elvevia.base.activity.main.preson

import android.content.Context
import android.content.SharedPreferences
import android.view.inputmethod.InputMethodManager
import com.jalrilor.jalrilor.base.BaseFragment
import com.elvevia.elvevia.R
import kotlinx.android.synthetic.main.presonservice_fragment.view.*

class PresonServiceFragment : BaseFragment() {
    private lateinit var perference: SharedPreferences
    private var province1 = ""
    private var city1 = ""
    private var area1 = ""

    override fun getLayout(): Int {
        return R.layout.presonservice_fragment
    }

    override fun init() {
        perference = context.getSharedPreferences("login", 0)
        // A missing key shows as an empty label, because "" is the default here.
        view_layout?.preson_type?.text = perference.getString("serviceType", "")
        view_layout?.preson_serviceJob?.text = perference.getString("serviceJob", "")
        view_layout?.preson_serviceAddress?.text = perference.getString("serviceAddress", "")
    }

    override fun setListener() {
        view_layout?.preson_serviceAddress?.setOnClickListener {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The hide call runs only when the input method is active.
            if (imm.isActive ){
                // HIDE_NOT_ALWAYS keeps the keyboard open if the user opened it explicitly.
                imm.hideSoftInputFromWindow(view_layout?.preson_serviceAddress?.windowToken, InputMethodManager. HIDE_NOT_ALWAYS)
            }
        }
    }
}
