/*
 * Loads the signed-in user's service composite score from the m_api/User/serviceTotalScore
 * endpoint and fills the screen with it. init sets the status bar colour and the title, then opens
 * the "login" SharedPreferences before calling getMessage. That order is needed because getMessage
 * reads access_token from those preferences. On a parsed rspCode of 0, the Success callback writes
 * each body field into the layout's views. Only then does it attach the click handlers for the
 * punishment and rule links, so those two views get their handlers only after a successful
 * response.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Synthetical
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import kotlinx.android.synthetic.main.synthetical_activity.*
import org.jetbrains.anko.startActivity

class SyntheticalActivity : BaseActivity() {
    /**
     * Set in init. The non-null assertion in getMessage throws if this is still null, so init must
     * run before any request.
     */
    private var perference: SharedPreferences? = null
    /**
     * Both link handlers share this one instance, so a single click gate covers clicks on either
     * link.
     */
    val clickutil = ClickUtils()
    override fun getLayout(): Int {
        return R.layout.synthetical_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("服务综合分", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        //获取服务综合分
        getMessage()
    }

    override fun setListener() {

    }

    private fun getMessage() {
        // The request carries a sec header built by the MD5 helper from the endpoint path, plus
        // the access_token stored in the login preferences.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/serviceTotalScore"))
                .putKeyCode("access_token", perference?.getString("access_token", "")!!)
                .AskHead("m_api/User/serviceTotalScore", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val synthetical = Gson().fromJson(content, Synthetical::class.java)
                        // Only code 0 updates the views. 401 shows the server message and stays
                        // here, 1002 shows it and opens LoginActivity, and any other code shows a
                        // generic busy toast.
                        when (synthetical.header.rspCode) {
                            0 -> {
                                synth_status.text = "服务综合：" + synthetical.body.score_comment
                                // The progress view gets both a label and the numeric value. For a
                                // score of 85 the label is "85分" and the value is 85. invalidate
                                // then redraws it so the new values appear.
                                synth_progress.mText = synthetical.body.service_total_score.toString() + "分"
                                synth_progress.mProgress = synthetical.body.service_total_score
                                synth_progress.invalidate()
                                synth_count.text = synthetical.body.service_count.toString()
                                synth_score.text = synthetical.body.service_score
                                // Rates get a percent sign appended without any scaling, so a
                                // favorable_rate of 98 displays as "98%".
                                synth_good.text = synthetical.body.favorable_rate.toString() + "%"
                                synth_appoint.text = synthetical.body.appoint_rate.toString() + "%"
                                synth_visit.text = synthetical.body.visit_rate.toString() + "%"
                                synth_sign.text = synthetical.body.sign_count.toString() + "次"
                                synth_complain.text = synthetical.body.complain_count.toString() + "次"
                                // The listener captures this response's URL. It opens
                                // ShowLinkActivity with that URL under the "link" extra only when
                                // isFastDoubleClick returns true.
                                synth_punish.setOnClickListener {
                                    if (clickutil.isFastDoubleClick())
                                        startActivity<ShowLinkActivity>("link" to synthetical.body.service_punish_url)
                                }
                                synth_rule.setOnClickListener {
                                    if (clickutil.isFastDoubleClick())
                                        startActivity<ShowLinkActivity>("link" to synthetical.body.service_rule_url)
                                }
                            }
                            401 -> {
                                showToast(synthetical.header.rspMsg)
                            }
                            1002 -> {
                                showToast(synthetical.header.rspMsg)
                                skip(LoginActivity::class.java)
                            }
                            else -> {
                                showToast("服务器繁忙，请稍后再试~")
                            }
                        }
                    }
                })

    }
}
