/*
 * Loads the signed-in user's invitation summary from the m_api/User/inviteManage endpoint, fills
 * the code, count and reward fields, and feeds two lists (invitees and a ranking) into
 * HomeBaseAdapter instances. A radio group switches which list and header are visible. The
 * successful response also stores url and app_url, which the WeChat, QQ and Qzone share methods
 * read later, so a share started before the response arrives uses their initial values. The
 * activity is itself the IUiListener for QQ and Qzone share results, which reach it through
 * onActivityResult.
 */
package com.elvevia.elvevia.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.tencent.connect.common.Constants
import com.tencent.connect.share.QQShare
import com.tencent.connect.share.QzoneShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Enter
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.PhotoUtil

import kotlinx.android.synthetic.main.enter_activity.*

import org.jetbrains.anko.startActivity

/**
 * Implements IUiListener so shareQQ and shareFriend can pass this as their callback.
 */
class EnterActivity : BaseActivity(), IUiListener {

    /**
     * Called by the Tencent SDK after a QQ or Qzone share finishes; it reports success with a
     * toast.
     */
    override fun onComplete(p0: Any?) {
        showToast("分享成功")
    }

    override fun onCancel() {
        showToast("取消分享")
    }

    override fun onError(p0: UiError?) {
        showToast("取消分享")
    }

    /**
     * Backing list for adapter; rows from each successful response are appended to it.
     */
    private val list = ArrayList<Enter.Body.inviteList>()
    /**
     * Backing list for adapter1, filled from invite_rank in the same response as list.
     */
    private val data = ArrayList<Enter.Body.inviteRank>()
    /**
     * Both adapters stay null until the first successful response creates them.
     */
    private var adapter: HomeBaseAdapter<Enter.Body.inviteList>? = null
    private var adapter1: HomeBaseAdapter<Enter.Body.inviteRank>? = null
    /**
     * url is the invite registration link used as every share target; app_url is the image link
     * used by the QQ and Qzone shares.
     */
    private var url = ""
    private var app_url = ""
    /**
     * One ClickUtils instance guards every click in this activity, including the share dialog
     * buttons.
     */
    private val clicktuil = ClickUtils()
    val APP_ID: String = "YOUR_WX_APP_ID"
    var api: IWXAPI? = null
    private var mTencent: Tencent? = null
    /**
     * BaseActivity asks for the layout here, and Steep() runs before the layout id is returned.
     */
    override fun getLayout(): Int {
        Steep()
        return R.layout.enter_activity
    }

    private var perference: SharedPreferences? = null
    /**
     * The WeChat API is registered with APP_ID before any share2Wx call, and the "login"
     * preferences are opened before getMessage reads them. enter_data starts hidden so the invite
     * list shows first, matching the enter_but1 branch of setListener.
     */
    override fun init() {
        api = WXAPIFactory.createWXAPI(this, APP_ID, true)
        api?.registerApp(APP_ID)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        enter_list.addFooterView(View(this))
        enter_data.visibility = View.GONE
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplication());
        getMessage()
    }

    private fun getMessage() {
        // The !! depends on init assigning perference before calling getMessage; a missing token
        // falls back to the default passed to getString.
        val access_token = perference?.getString("access_token", "")!!
        // The sec header is the value HttpUtil.setMD5 returns for the same path passed to AskHead,
        // and the token goes in as a key code before the request is sent.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/inviteManage"))
                .putKeyCode("access_token", access_token)
                .AskHead("m_api/User/inviteManage", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val body = Gson().fromJson<Enter>(content, Enter::class.java)
                        // rspCode 0 fills the screen, 401 only shows the server message, 1002
                        // shows it and moves to LoginActivity, and any other code shows a generic
                        // busy message.
                        if (body.header.rspCode == 0) {
                            enter_code.text = body.body.invite_code
                            // For example, invite_count 3 shows "3位", and invite_total_amount 12.5
                            // shows "￥12.5元".
                            enter_count.text = body.body.invite_count.toString() + "位"
                            enter_count1.text = "￥" + body.body.invite_total_amount + "元"
                            url = body.body.invite_register_url
                            app_url = body.body.app_url
                            // These listeners are set inside the callback so they can capture body
                            // and open its invite_url or invite_rule_url; they act only when
                            // isFastDoubleClick returns true.
                            enter_me_button.setOnClickListener {
                                if (clicktuil.isFastDoubleClick()) {
                                    startActivity<ShowLinkActivity>("link" to body.body.invite_url)
                                }
                            }
                            enter_rule.setOnClickListener {
                                if (clicktuil.isFastDoubleClick()) {
                                    startActivity<ShowLinkActivity>("link" to body.body.invite_rule_url)
                                }
                            }
                            // Each item is copied into a new inviteList holding only the phone and
                            // date, and appended to list.
                            for (it in body.body.invite_list) {
                                list.add(Enter.Body.inviteList(it.invitee_phone, it.create_date))
                            }
                            for (it in body.body.invite_rank) {
                                data.add(Enter.Body.inviteRank(it.master_name, it.master_area, it.total_amount))
                            }
                            // On the first response the adapter is built over list and attached;
                            // later responses hand list back through setList and refresh the view.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Enter.Body.inviteList>(list, this@EnterActivity, R.layout.enter_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Enter.Body.inviteList, position: Int) {
                                        view_holder.setText(R.id.enter_item_time, item.create_date)
                                        view_holder.setText(R.id.enter_name, item.invitee_phone)
                                        // Invite rows hide enter_type because only ranking rows
                                        // have an area to show there.
                                        view_holder.setStatus(R.id.enter_type, View.GONE)
                                    }
                                }
                                enter_list.adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            if (adapter1 == null) {
                                adapter1 = object : HomeBaseAdapter<Enter.Body.inviteRank>(data, this@EnterActivity, R.layout.enter_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Enter.Body.inviteRank, position: Int) {
                                        // Ranking rows reuse enter_item: the time field shows
                                        // total_amount and the type field shows master_area.
                                        view_holder.setText(R.id.enter_item_time, item.total_amount)
                                        view_holder.setText(R.id.enter_type, item.master_area)
                                        view_holder.setText(R.id.enter_name, item.master_name)
                                    }
                                }
                                enter_data.adapter = adapter1
                            } else {
                                adapter1?.setList(data)
                                adapter1?.notifyDataSetChanged()
                            }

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

    override fun setListener() {
        enter_finsh.setOnClickListener {
            finish()
        }
        enter_share.setOnClickListener {
            if (clicktuil.isFastDoubleClick()) {
                shareDialog()
            }
        }
        // enter_but1 shows the invite list with its enter_me header; enter_but2 shows the ranking
        // with its enter_pai header. Other ids change nothing.
        enter_rg.setOnCheckedChangeListener { p0, p1 ->
            when (p1) {
                R.id.enter_but1 -> {
                    enter_pai.visibility = View.GONE
                    enter_me.visibility = View.VISIBLE
                    enter_data.visibility = View.GONE
                    enter_list.visibility = View.VISIBLE
                }
                R.id.enter_but2 -> {
                    enter_pai.visibility = View.VISIBLE
                    enter_me.visibility = View.GONE
                    enter_data.visibility = View.VISIBLE
                    enter_list.visibility = View.GONE
                }
            }
        }

    }


    /**
     * Builds a full-width dialog anchored at the bottom of the screen, with one option for each
     * share target.
     */
    private fun shareDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.share_dialog, null)
        val dialog = Dialog(this, R.style.transparentFrameWindowStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        // The window is read after setContentView, and its attributes are changed and then applied
        // with onWindowAttributesChanged.
        val window = dialog.window!!
        window.setWindowAnimations(R.style.anim_style)
        val wl = window.attributes
        wl.x = 0
        // Setting y to the display height places the dialog at the bottom edge, under the
        // animation style set above.
        wl.y = windowManager.defaultDisplay.height
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.onWindowAttributesChanged(wl)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        dialog.findViewById<TextView>(R.id.share_cancel).setOnClickListener {
            dialog.dismiss()
        }
        // Each option runs its share only when the click guard passes, but it dismisses the dialog
        // either way.
        dialog.findViewById<LinearLayout>(R.id.weixin).setOnClickListener {
            if (clicktuil.isFastDoubleClick()) {
                // true selects the WeChat chat scene in share2Wx.
                share2Wx(true)

            }
            dialog.dismiss()
        }
        dialog.findViewById<LinearLayout>(R.id.share_friend).setOnClickListener {
            if (clicktuil.isFastDoubleClick()) {
                // false selects the WeChat timeline scene in share2Wx.
                share2Wx(false)

            }
            dialog.dismiss()
        }
        dialog.findViewById<LinearLayout>(R.id.qq).setOnClickListener {
            if (clicktuil.isFastDoubleClick()) {
                shareQQ()

            }
            dialog.dismiss()
        }
        dialog.findViewById<LinearLayout>(R.id.qzone).setOnClickListener {
            if (clicktuil.isFastDoubleClick()) {
                shareFriend()
            }
            dialog.dismiss()
        }
    }

    /**
     * Shares an image-and-text post to Qzone that points at url, using app_url as its only image;
     * the result comes back to this activity's IUiListener methods.
     */
    private fun shareFriend() {
        val params = Bundle()
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT)
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, "微活工匠")
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, "中国领先的装修师傅信息服务平台")
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url)
        val imgUrlList = ArrayList<String>()
        imgUrlList.add(app_url)
        params.putStringArrayList("imageUrl", imgUrlList)
        mTencent?.shareToQzone(this, params, this)
    }

    /**
     * Shares a default QQ message with title, summary, image and app name; url is the link the
     * message opens.
     */
    private fun shareQQ() {
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "微活工匠")
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, app_url)
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "中国领先的装修师傅信息服务平台")
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "微活工匠")
        params.putString(QQShare.SHARE_TO_QQ_EXT_INT, "其它附加功能")
        mTencent?.shareToQQ(this, params, this)
    }

    /**
     * Builds a WeChat webpage message for url with a thumbnail decoded from R.mipmap.worklogo.
     * isShareFriend true sends to WXSceneSession and false to WXSceneTimeline, and sendReq goes
     * through the api registered in init.
     */
    private fun share2Wx(isShareFriend: Boolean) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = "微活工匠"
        msg.description = "中国领先的装修师傅信息服务平台"
        val thumb = BitmapFactory.decodeResource(resources, R.mipmap.worklogo)
        PhotoUtil.bitmapBytes(thumb, true)
        msg.setThumbImage(thumb)

        //构造一个Req
        val req = SendMessageToWX.Req()
        // transaction is a label on the request, and req.message carries the message built above.
        req.transaction = "webpage"
        req.message = msg
        if (isShareFriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        api?.sendReq(req)
    }


    /**
     * QQ and Qzone share results arrive as activity results; onActivityResultData forwards them to
     * this listener. For REQUEST_API with the listed result codes, handleResultData also passes
     * the data to this activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
        if (requestCode == Constants.REQUEST_API) {
            if (resultCode == Constants.REQUEST_QQ_SHARE || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, this)
            }
        }

    }
}
