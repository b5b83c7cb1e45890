/*
 * Drives a home dashboard screen. Each onResume reloads the access token from the "login"
 * preferences, rebuilds two token-bearing page URLs, records a page-start statistic and calls
 * getMessage. getMessage posts to "m_api/Index/index" and fills the message rows, the broadcast
 * text, the banner, the pending-quote count and the deposit fields, and may show a red-packet
 * dialog. setListener sends each tile to an activity, and the leaderboard tile calls showpopu,
 * which fetches a rank list and shows it in a popup over a dimmed window. Banner autoplay is
 * started in onStart and stopped in onStop.
 */
package com.elvevia.elvevia.fragment

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.loopeer.shadow.ShadowView
import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.EnsureActivity
import com.elvevia.elvevia.activity.InvitationActivity
import com.elvevia.elvevia.activity.LoginActivity
import com.elvevia.elvevia.activity.NewesActivity
import com.elvevia.elvevia.activity.OfferActivity
import com.elvevia.elvevia.activity.RecordActivity
import com.elvevia.elvevia.activity.ShowLinkActivity
import com.elvevia.elvevia.activity.StandardActivity
import com.elvevia.elvevia.activity.webview.ElveviaClassActivity
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.bean.Home
import com.elvevia.elvevia.bean.RankBean
import com.elvevia.elvevia.module.GlideCircle.GlideImage
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.RedPackageDialog
import com.youth.banner.Banner

import org.jetbrains.anko.internals.AnkoInternals

class HomeFragment : BaseFragment() {

    /**
     * Holds the red-packet dialog while it exists. Its dismiss listener sets it back to null, so
     * the next flagged response builds a new dialog, while a response arriving before dismissal
     * shows the same instance again.
     */
    var dialog: Dialog? = null
    /**
     * Copied from each successful index response and forwarded to EnsureActivity by the margin
     * tile; it stays 0 until such a response arrives.
     */
    var is_deposit = 0

    private var perference: SharedPreferences? = null
    private var access_token = ""
    /**
     * list, h5list and titlelist are parallel: position i in each describes the same banner page,
     * and the banner click reads h5list and titlelist at the clicked position, so the three must
     * be cleared and filled together.
     */
    val list = ArrayList<String>()
    val h5list = ArrayList<String>()
    val titlelist = ArrayList<String>()
    /**
     * Both URLs are rebuilt in onResume so they always carry the token read on the latest resume.
     */
    private var WHCLASSURL = ""
    private var WHCLASSMYCOLLECT = ""
    var deposit_money = ""
    private var balance = ""
    /**
     * One instance gates every tile in setListener; a tile acts only when isFastDoubleClick()
     * returns true.
     */
    private val clickutil = ClickUtils()
    override fun getLayout() = R.layout.home_fragment

    /**
     * Paired with stopAutoPlay in onStop, so the banner pages only while the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        view_layout.findViewById<Banner>(R.id.home_banner).startAutoPlay()
    }

    override fun init() {
    }

    /**
     * The token is re-read on every resume so a login done in another screen takes effect. It must
     * be set before the URLs are built and before getMessage sends it.
     */
    override fun onResume() {
        super.onResume()
        perference = context!!.getSharedPreferences("login", Context.MODE_PRIVATE)
        // The default is "", so with no saved login the token is empty and each URL ends in
        // "access_token=".
        access_token = perference?.getString("access_token", "")!!
        WHCLASSURL = "https://activity.app.example/article/elveviaTeach.html?access_token=" + access_token
        WHCLASSMYCOLLECT = "https://activity.app.example/article/enshrine.html?access_token=" + access_token
        // The same label is passed to onPageEnd in onPause, which closes this page record.
        StatService.onPageStart(activity, "运动界面")
        getMessage()
    }

    /**
     * Sets the host window's alpha: showpopu passes 0.3f just before showing the popup, and the
     * popup's dismiss listener passes 1.0f to restore it.
     */
    fun setalp(lp: Float) {//设置屏幕背景灰色
        val w = activity!!.window.attributes
        w.alpha = lp
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        activity!!.window.attributes = w
    }

    private fun showpopu() {
        // The "sec" header carries setMD5 of the same path that is requested, and the token goes
        // in as a key.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Index/income_rank")).putKeyCode("access_token", access_token).AskHead("m_api/Index/income_rank", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("网络异常,请检查您的网络~")
            }

            override fun Success(content: String?) {
                val bean = Gson().fromJson(content, RankBean::class.java)
                // Code 0 builds the popup. Codes 100 and 401 only show the server message. Code
                // 1002 shows the message and opens LoginActivity. Any other code does nothing.
                when (bean.header.rspCode) {
                    0 -> {
                        // The last argument makes the popup focusable. With isOutsideTouchable and
                        // the transparent background set below, a tap outside dismisses it, and
                        // that runs the listener that restores full alpha.
                        var popu = PopupWindow(LayoutInflater.from(context).inflate(R.layout.popu_home, null, false), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        popu.setOnDismissListener {
                            setalp(1.0f)
                        }
                        popu.isOutsideTouchable = true
                        popu.isTouchable = true
                        popu.setBackgroundDrawable(ColorDrawable(0x00000000))
                        var tv = popu.contentView.findViewById<TextView>(R.id.popu_home_tv)
                        var close = popu.contentView.findViewById<ImageView>(R.id.popu_home_close)
                        var city1 = popu.contentView.findViewById<TextView>(R.id.popu_home_city1)
                        var city2 = popu.contentView.findViewById<TextView>(R.id.popu_home_city2)
                        var city3 = popu.contentView.findViewById<TextView>(R.id.popu_home_city3)
                        var master1 = popu.contentView.findViewById<TextView>(R.id.popu_home_master1)
                        var master2 = popu.contentView.findViewById<TextView>(R.id.popu_home_master2)
                        var master3 = popu.contentView.findViewById<TextView>(R.id.popu_home_master3)
                        var money1 = popu.contentView.findViewById<TextView>(R.id.popu_home_money1)
                        var money2 = popu.contentView.findViewById<TextView>(R.id.popu_home_money2)
                        var money3 = popu.contentView.findViewById<TextView>(R.id.popu_home_money3)
                        tv.text = bean.body.title
                        // Exactly the first three entries fill the three rows, so the list must
                        // hold at least three items; a shorter list makes these index reads throw.
                        city1.text = bean.body.list[0].area//地区
                        city2.text = bean.body.list[1].area
                        city3.text = bean.body.list[2].area
                        master1.text = bean.body.list[0].master//大师
                        master2.text = bean.body.list[1].master
                        master3.text = bean.body.list[2].master
                        money1.text = bean.body.list[0].income//有米
                        money2.text = bean.body.list[1].income
                        money3.text = bean.body.list[2].income
                        close.setOnClickListener { popu.dismiss() }
                        // Dimming happens before showAtLocation; the close button and an outside
                        // tap both end in dismiss, which undoes it.
                        setalp(0.3f)
                        popu.showAtLocation(view.findViewById<LinearLayout>(R.id.home_layout), Gravity.CENTER, 0, 0)
                    }
                    100 -> {
                        showToast(bean.header.rspMsg)
                    }
                    401 -> {
                        showToast(bean.header.rspMsg)
                    }
                    1002 -> {
                        showToast(bean.header.rspMsg)
                        skip(LoginActivity::class.java)
                    }
                }
            }
        })
    }

    /**
     * Fills the dashboard from the index endpoint. It runs on every resume, so each block here
     * replaces what the previous response set.
     */
    private fun getMessage() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Index/index")).putKeyCode("access_token", access_token).AskHead("m_api/Index/index", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("网络异常,请检查您的网络~")
            }

            override fun Success(content: String?) {
                var body = Gson().fromJson(content, Home::class.java)
                if (body.header.rspCode == 0) {
                    // A status of 1 shows the new-article marker, and any other value hides it.
                    if (body.body.article_status == 1) {
                        view_layout.findViewById<ImageView>(R.id.img_have_news).visibility = View.VISIBLE
                    } else {
                        view_layout.findViewById<ImageView>(R.id.img_have_news).visibility = View.GONE
                    }
                    // An empty or null title falls back to the not_message string. The OnTitle row
                    // below follows the same rule, but the create-time rows take the value as
                    // sent.
                    if (TextUtils.isEmpty(body.body.listMessage.Title)) {
                        view_layout.findViewById<TextView>(R.id.message_title).text = getString(R.string.not_message)
                    } else {
                        view_layout.findViewById<TextView>(R.id.message_title).text = body.body.listMessage.Title
                    }
                    if (TextUtils.isEmpty(body.body.listMessage.OnTitle)) {
                        view_layout.findViewById<TextView>(R.id.on_message_title).text = getString(R.string.not_message)
                    } else {
                        view_layout.findViewById<TextView>(R.id.on_message_title).text = body.body.listMessage.OnTitle
                    }
                    view_layout.findViewById<TextView>(R.id.message_create_time).text = body.body.listMessage.CreateTime
                    view_layout.findViewById<TextView>(R.id.on_message_create_time).text = body.body.listMessage.OnCreateTime

                    // Cached for the margin tile, which passes these values to EnsureActivity.
                    is_deposit = body.body.is_deposit
                    deposit_money = body.body.deposit_money
                    // Clearing before the loop keeps repeated resumes from appending the same
                    // banner entries again.
                    list.clear()
                    h5list.clear()
                    titlelist.clear()
                    for (item in body.body.banner) {
                        list.add(item.imgUrl)
                        h5list.add(item.path)
                        titlelist.add(item.title)
                    }
                    // Each broadcast item is followed by five spaces, so ["a","b"] becomes "a
                    // b     ".
                    var st = ""
                    body.body.elvevia_radio.forEach {
                        st += it+"     "
                    }
                    view_layout.findViewById<TextView>(R.id.home_broad).text = st
                    // The banner is reconfigured and restarted on every response, with a 3000 ms
                    // delay between pages. The listener receives the clicked page position as it.
                    view_layout.findViewById<Banner>(R.id.home_banner).setImages(list).setDelayTime(3000).setImageLoader(GlideImage()).setOnBannerListener {
                        if (ClickUtils().isFastDoubleClick()) {
                            // The path value picks the action: "/" shows an empty toast, "1" opens
                            // InvitationActivity, "2" opens ShowLinkActivity with
                            // how_take_order_url and a blank title, and "3" opens
                            // StandardActivity. Any other value is sent to ShowLinkActivity as a
                            // link, with the title from the same position.
                            when (h5list[it]) {
                                "/" -> {
                                    showToast("")
                                }
                                "1" -> {
                                    AnkoInternals.internalStartActivity(context!!, InvitationActivity::class.java, arrayOf<Pair<String, Any?>>())
                                }
                                "2" -> {
                                    // body is captured from the response that configured the
                                    // banner, so the link comes from that response.
                                    AnkoInternals.internalStartActivity(context!!, ShowLinkActivity::class.java, arrayOf("link" to body.body.how_take_order_url, "title" to ""))
                                }
                                "3" -> {
                                    AnkoInternals.internalStartActivity(context!!, StandardActivity::class.java, arrayOf<Pair<String, Any?>>())
                                }
                                else -> {
                                    AnkoInternals.internalStartActivity(context!!, ShowLinkActivity::class.java, arrayOf("link" to h5list[it], "title" to titlelist[it]))
                                }
                            }
                        }
                    }.start()
                    // The dialog appears only when the flag equals 1; when it does not, any open
                    // dialog is left as it is.
                    if (body.body.redPacket.is_has_redPacket == 1) {
                        if (dialog == null) {
                            dialog = RedPackageDialog(activity, 1)
                            dialog!!.setOnDismissListener {
                                dialog = null
                            }
                            dialog!!.show()
                        } else {
                            dialog!!.show()
                        }
                    }
                    // The pending-quote count is shown as plain text; an Int of 0 shows "0".
                    view_layout.findViewById<TextView>(R.id.home_text).text = body.body.wait_quote_count.toString()
                } else if (body.header.rspCode == 401) {
                    showToast(body.header.rspMsg)
                } else if (body.header.rspCode == 1002) {
                    showToast(body.header.rspMsg)
                    skip(LoginActivity::class.java)
                } else {
                    showToast("服务器繁忙，请稍后再试~")
                }
            }
        })
    }

    /**
     * Each tile opens one screen, and every tile except the teaching one first passes through the
     * shared clickutil check.
     */
    override fun setListener() {
        view_layout.findViewById<ShadowView>(R.id.shadowView_leaderboard).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                showpopu()
            }
        }
        view_layout.findViewById<LinearLayout>(R.id.ll_message).setOnClickListener {//跳转消息界面
            if (clickutil.isFastDoubleClick()) {
                AnkoInternals.internalStartActivity(context!!, NewesActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        }
        view_layout.findViewById<ShadowView>(R.id.cardview_home_offer).setOnClickListener {//发布报价
            if (clickutil.isFastDoubleClick()) {
                AnkoInternals.internalStartActivity(context!!, OfferActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        }
        view_layout.findViewById<ShadowView>(R.id.shadowView_historical_quote).setOnClickListener {//接单栏
            if (clickutil.isFastDoubleClick()) {
                AnkoInternals.internalStartActivity(context!!, RecordActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        }
        view_layout.findViewById<LinearLayout>(R.id.ll_invitation_to_prize).setOnClickListener {//邀请有米
            if (clickutil.isFastDoubleClick()) {
                AnkoInternals.internalStartActivity(context!!, InvitationActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        }
        view_layout.findViewById<LinearLayout>(R.id.ll_margin).setOnClickListener {//维护保证金
            if (clickutil.isFastDoubleClick()) {
                // The extras come from the last successful getMessage; before one arrives they are
                // 0 and "".
                AnkoInternals.internalStartActivity(context!!, EnsureActivity::class.java, arrayOf("is_deposit" to is_deposit, "deposit_money" to deposit_money, "balance" to balance))
            }
        }
        view_layout.findViewById<LinearLayout>(R.id.ll_platform_rules).setOnClickListener {//平台规则
            if (clickutil.isFastDoubleClick()) {
                AnkoInternals.internalStartActivity(context!!, StandardActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        }
        // This tile has no clickutil check and passes both URLs built in the latest onResume.
        view_layout.findViewById<LinearLayout>(R.id.ll_wh_class).setOnClickListener {//微火教学
            AnkoInternals.internalStartActivity(context!!, ElveviaClassActivity::class.java, arrayOf("link" to WHCLASSURL, "link_my_collect" to WHCLASSMYCOLLECT))
        }
    }

    /**
     * Closes the page record opened in onResume with the same label.
     */
    override fun onPause() {
        super.onPause()
        StatService.onPageEnd(activity, "运动界面")
    }

    /**
     * Stops the paging started in onStart.
     */
    override fun onStop() {
        super.onStop()
        view_layout.findViewById<Banner>(R.id.home_banner).stopAutoPlay()
    }

}
