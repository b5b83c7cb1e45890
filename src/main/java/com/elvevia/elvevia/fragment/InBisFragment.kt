/*
 * Loads the user's invite data from the server, shows the invite code, earned total and invitee
 * count, and offers sharing of the invite link through WeChat, QQ and Qzone. init runs getMessage,
 * whose success callback fills the text views and stores the image, link and QR strings that the
 * click handlers later read. Until that response arrives, those strings stay empty and any share
 * sends empty values. The fragment reads the static InvitationActivity.access_token, mTencent and
 * api with !!, so each must be set before its use. QQ and Qzone share results come back through
 * this class's IUiListener methods.
 */
package com.elvevia.elvevia.fragment

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.InBisActivity
import com.elvevia.elvevia.activity.InvitationActivity
import com.elvevia.elvevia.activity.LoginActivity
import com.elvevia.elvevia.activity.ShowLinkActivity
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.bean.InviBean
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.MyUtils
import com.elvevia.elvevia.util.PhotoUtil
import com.elvevia.elvevia.widget.InvitionDialog

import org.jetbrains.anko.internals.AnkoInternals

class InBisFragment : BaseFragment(), IUiListener {
    override fun onComplete(o: Any?) {
        showToast("分享成功")
    }

    override fun onCancel() {
        showToast("取消分享")
    }

    /**
     * A share error shows the same toast text as a cancel.
     */
    override fun onError(error: UiError?) {
        showToast("取消分享")
    }

    companion object {
        private var instance:InBisFragment?=null
        private fun setInstance(fragment: InBisFragment){
            this.instance=fragment
        }
        private fun getInstance():InBisFragment{
            if (instance==null){
                instance=InBisFragment()
            }
            return instance!!
        }
        @Synchronized
        fun get():InBisFragment{
            return getInstance()
        }
    }
    /**
     * Created in onResume; the QR button handler dereferences it with !!, so it relies on onResume
     * having run first.
     */
    private var dialog: InvitionDialog?=null
    /**
     * This and the three fields below start empty and are set only by a response with rspCode 0.
     */
    private var invitationurl: String = ""
    private var app_url: String = ""
    private val clicktuil= ClickUtils()
    private var headimg= ""
    private var register_ewm= ""
    override fun getLayout(): Int {
        return R.layout.fragment_inbis
    }

    override fun init() {
        getMessage()
    }

    override fun onResume() {
        super.onResume()
        // The null check keeps one dialog across repeated resumes, and no dialog is built for an
        // activity that is already finishing.
        if (dialog==null && !activity!!.isFinishing) {
            dialog = InvitionDialog(activity!!)
        }
    }

    private fun getMessage() {
        // The "sec" header carries the MD5 of the same endpoint path passed to AskHead, and type
        // "0" goes with the token as a key code.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/inviteManage_v1"))
                .putKeyCode("access_token", InvitationActivity.access_token!!).putKeyCode("type","0")
                .AskHead("m_api/User/inviteManage_v1", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        // A response that Gson cannot parse into InviBean throws here, inside the
                        // callback.
                        val body: InviBean = Gson().fromJson(content, InviBean::class.java)
                        // Code 0 fills the screen, 401 only shows the server message, 1002 shows
                        // it and opens login, and any other code shows a generic busy message.
                        if (body.header.rspCode == 0) {
                            // view?. skips the text updates if the fragment's view is gone, but
                            // the fields below are still stored.
                            view?.findViewById<TextView>(R.id.fragment_inmerchant_cod)?.text =
                                    body.body.invite_code
                            // For example, a total of 12.5 shows as "￥12.5", and an invite_count
                            // of 3 shows as "3位".
                            view?.findViewById<TextView>(R.id.inmerchant_money)?.text =
                                    "￥" + body.body.invite_total_amount
                            view?.findViewById<TextView>(R.id.inmerchant_sum)?.text =
                                    body.body.invite_count.toString() + "位"
                            headimg= body.body.HeadImg
                            invitationurl = body.body.invite_register_url
                            app_url = body.body.invite_rule_url
                            register_ewm = body.body.register_ewm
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
        view_layout.findViewById<Button>(R.id.fragment_inmerchant_bt).setOnClickListener {
            // The share sheet opens only when isFastDoubleClick() returns true; the record and
            // rule buttons use the same check.
            if (clicktuil.isFastDoubleClick()) {
                shareDialog()
            }
        }
        view_layout.findViewById<TextView>(R.id.fragment_inmerchant_button).setOnClickListener {
            dialog!!.show(headimg, register_ewm, 0)
        }
        view_layout.findViewById<TextView>(R.id.inmerchant_copy).setOnClickListener {
            // Copies whatever the code view shows, which is the layout's own text until getMessage
            // succeeds.
            MyUtils.copyToClipboard(activity!!, view_layout.findViewById<TextView>(R.id.fragment_inmerchant_cod).text.toString())
        }
        view_layout.findViewById<TextView>(R.id.fragment_inmerchant_Record).setOnClickListener {
            if (clicktuil.isFastDoubleClick()) {
                AnkoInternals.internalStartActivity(context!!, InBisActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        }
        view_layout.findViewById<TextView>(R.id.fragment_inmerchant_rule).setOnClickListener {
            if (clicktuil.isFastDoubleClick()) {
                // app_url holds invite_rule_url, so the rule page opens with that URL under the
                // key "link".
                AnkoInternals.internalStartActivity(context!!, ShowLinkActivity::class.java, arrayOf<Pair<String, Any?>>("link" to app_url))
            }
        }
    }

    /**
     * Builds a full-width dialog from share_dialog and places it at the bottom of the screen. Each
     * option dismisses the dialog whether or not the click check let its share run.
     */
    private fun shareDialog() {
        val view=  LayoutInflater.from(activity!!).inflate(R.layout.share_dialog,null)
        val dialog=Dialog(activity!!,R.style.transparentFrameWindowStyle)
        dialog.setContentView(view,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
        val window=dialog.window!!
        window.setWindowAnimations(R.style.anim_style)
        val layAtt=window.attributes
        layAtt.x=0
        layAtt.y=activity!!.windowManager.defaultDisplay.height//弹框位置底部
        layAtt.width=ViewGroup.LayoutParams.MATCH_PARENT
        layAtt.height=ViewGroup.LayoutParams.WRAP_CONTENT
        // Applies the edited position and size attributes to the window.
        dialog.onWindowAttributesChanged(layAtt)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        dialog.findViewById<TextView>(R.id.share_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<LinearLayout>(R.id.weixin).setOnClickListener {
            if (clicktuil.isFastDoubleClick()) {
                share2Wx(true)
            }
            dialog.dismiss()
        }
        dialog.findViewById<LinearLayout>(R.id.share_friend).setOnClickListener {
            if (clicktuil.isFastDoubleClick()) {
                share2Wx(false)
            }
            dialog.dismiss() }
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
     * Shares to Qzone: req_type 1 with title, summary and invite link, and headimg passed as a
     * one-entry image URL list.
     */
    private fun shareFriend(){
        val params =  Bundle()
        params.putInt("req_type", 1)
        params.putString("title", "微活工匠")
        params.putString("summary", "致力于解决家居服务难题，二十万师傅随时随地为您服务")
        params.putString("targetUrl", invitationurl)
        val imgUrlList = ArrayList<String>()
        imgUrlList.add(headimg)
        params.putStringArrayList("imageUrl", imgUrlList)
        InvitationActivity.mTencent!!.shareToQzone(activity, params, this)
    }
    /**
     * Same text and link as the Qzone share, but headimg goes as a single imageUrl string, along
     * with appName and cflag.
     */
    private fun shareQQ() {
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", "微活工匠")
        params.putString("summary", "致力于解决家居服务难题，二十万师傅随时随地为您服务")
        params.putString("targetUrl", invitationurl)
        params.putString("imageUrl", headimg)
        params.putString("appName", "微活工匠")
        params.putString("cflag", "其它附加功能")
       InvitationActivity.mTencent!!.shareToQQ(activity, params,this)
    }
    /**
     * Builds a WeChat web-page message for the invite link, with the worklogo resource as its
     * thumbnail; isShareFriend picks chat when true and timeline when false.
     */
    private fun share2Wx(isShareFriend: Boolean) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = invitationurl
        val msg = WXMediaMessage(webpage)
        msg.title = "微活工匠"
        msg.description = "致力于解决家居服务难题，二十万师傅随时随地为您服务"
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.worklogo)
        PhotoUtil.bitmapBytes(bitmap, true)
        msg.setThumbImage(bitmap)
        val req = SendMessageToWX.Req()
        // The transaction string is fixed, so every request sent from here carries the same value.
        req.transaction = "webpage"
        req.message = msg
        if (isShareFriend) { // 分享到朋友
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else { // 分享到朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        InvitationActivity.api!!.sendReq(req)
    }

    /**
     * Dismisses the InvitionDialog and sets the field to null, so that a later onResume would
     * build a new dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (dialog!=null) {
            dialog!!.dismiss()
            dialog=null
        }
    }
}
