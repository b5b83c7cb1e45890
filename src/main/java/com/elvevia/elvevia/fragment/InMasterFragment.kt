/*
 * Shows the user's invitation details and lets them share an invite link. init starts one request,
 * and a successful reply fills the code, amount and count views and stores the avatar, register
 * URL, rule URL and QR value in fields. The click handlers set up in setListener read those fields
 * for the poster dialog, the rule page and the WeChat, QQ and Qzone shares. Results from the QQ
 * SDK shares come back as toasts through the IUiListener methods. A companion object keeps one
 * cached instance.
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
import com.elvevia.elvevia.activity.InMasterActivity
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

import java.util.ArrayList

import org.jetbrains.anko.support.v4.startActivity

/**
 * The fragment is its own IUiListener, so every shareToQQ and shareToQzone call reports back to
 * onComplete, onCancel or onError here.
 */
class InMasterFragment :BaseFragment(),IUiListener {
    private val clicktuil = ClickUtils()
    private var dialog: InvitionDialog? = null
    /**
     * These four strings start empty and are set only by a response with rspCode 0, so a share or
     * poster tap before that sends the empty values.
     */
    private var invitationurl = ""
    private var app_url = ""
    private var headimg = ""
    private var register_ewm=""
    companion object {
        private var instance: InMasterFragment? = null

        private fun setInstance(fragment: InMasterFragment) {
            instance = fragment
        }

        /**
         * Returns the cached fragment, or creates and caches one, so repeated calls hand back the
         * same object. get is synchronized on the companion, so two threads calling it at once
         * cannot create two instances.
         */
        private fun getInstance(): InMasterFragment {
            return instance ?: InMasterFragment().let {
                setInstance(it)
                it
            }
        }

        @Synchronized
        fun get(): InMasterFragment {
            return getInstance()
        }
    }

    override fun onComplete(vp0: Any?) {
        showToast("分享成功")
    }

    override fun onCancel() {
        showToast("取消分享")
    }

    override fun onError(error: UiError?) {
        showToast("取消分享")
    }

    override fun getLayout(): Int  = R.layout.fragment_inmaster

    override fun init() {
        getMessage()
        // The poster dialog is built once per fragment, and not at all when the host activity is
        // finishing. The click handler at the poster button depends on it existing.
        if (dialog == null && !activity!!.isFinishing) {
            dialog = InvitionDialog(activity!!)
        }
    }

    override fun setListener() {
        view_layout.findViewById<Button>(R.id.fragment_inmaster_bt).setOnClickListener {
              // Each guarded action runs only when isFastDoubleClick returns true; otherwise the
              // tap does nothing.
              if(clicktuil.isFastDoubleClick()){
                  shareDialog()
              }
            }
        view_layout.findViewById<TextView>(R.id.fragment_inmaster_button).setOnClickListener {
               if(clicktuil.isFastDoubleClick()){
                   dialog!!.show(headimg,register_ewm,1)
               }
            }
        view_layout.findViewById<TextView>(R.id.inmaster__copy).setOnClickListener {
            // Copies whatever the code view currently shows, which is the server's invite code
            // after a successful load.
            MyUtils.copyToClipboard(activity!!,  view_layout.findViewById<TextView>(R.id.fragment_inmast_cod).text.toString())
        }
        view_layout.findViewById<TextView>(R.id.fragment_inmast_Record).setOnClickListener { startActivity<InMasterActivity>() }
        view_layout.findViewById<TextView>(R.id.fragment_inmast_role).setOnClickListener {
              if(clicktuil.isFastDoubleClick()){
                  startActivity<ShowLinkActivity>("link" to app_url)
              }
        }
    }
    private fun getMessage(){
        // Signs the path with setMD5 in the sec header and sends the token with type 1.
        // InvitationActivity.access_token must be set before init runs, or the non-null assertion
        // throws.
        HttpUtil
                .putHead("sec", HttpUtil.setMD5("m_api/User/inviteManage_v1"))
                .putKeyCode("access_token", InvitationActivity.access_token!!)
                .putKeyCode("type", "1")
                .AskHead("m_api/User/inviteManage_v1", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        var invirefun = Gson().fromJson(content, InviBean::class.java)
                        // Branches on rspCode. 0 fills the views and fields, 401 only shows the
                        // server message, 1002 shows the message and opens LoginActivity, and any
                        // other code shows a generic busy toast.
                        if(invirefun.header.rspCode == 0){
                            // The view is read with safe calls. If it is gone when the reply
                            // arrives, the text updates are skipped but the fields below are still
                            // assigned.
                            view?.findViewById<TextView>(R.id.fragment_inmast_cod)?.setText(invirefun.body.invite_code)
                            view?.findViewById<TextView>(R.id.inmaster_goldsum)?.text = invirefun.body.invite_total_amount
                            // For example, an invite_count of 5 is shown as "5位".
                            view?.findViewById<TextView>(R.id.inmaster_sum)?.text = """${invirefun.body.invite_count}位"""
                            headimg = invirefun.body.HeadImg
                            invitationurl = invirefun.body.invite_register_url
                            app_url = invirefun.body.invite_rule_url
                            register_ewm = invirefun.body.register_ewm
                        }else if(invirefun.header.rspCode == 401){
                            showToast(invirefun.header.rspMsg)
                        }else if(invirefun.header.rspCode == 1002){
                            showToast(invirefun.header.rspMsg)
                            skip(LoginActivity::class.java)
                        }else{
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }
                })
    }



    /**
     * 分享
     */
    private fun shareDialog() {
        val view = LayoutInflater.from(activity).inflate(R.layout.share_dialog, null)
        // A new Dialog is built on every tap. It is local and separate from the poster dialog
        // field.
        val dialog = Dialog(activity, R.style.transparentFrameWindowStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = dialog.window!!
        // 设置显示动画
        window.setWindowAnimations(R.style.anim_style)
        val wl = window.attributes
        wl.x = 0
        // Setting y to the display height places the sheet at the bottom of the screen.
        wl.y = activity!!.windowManager.defaultDisplay.height
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 设置显示位置
        dialog.onWindowAttributesChanged(wl)
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        val cancelTv = dialog.findViewById<TextView>(R.id.share_cancel)
        cancelTv.setOnClickListener { dialog.dismiss() }
        val weixin = dialog.findViewById<LinearLayout>(R.id.weixin)
        // Every option dismisses the sheet after its tap, even when the guard blocks the share.
        weixin.setOnClickListener {
            if(clicktuil.isFastDoubleClick()){
                share2Wx(true)
            }
            dialog.dismiss()
        }
        val friend = dialog.findViewById<LinearLayout>(R.id.share_friend)
        friend.setOnClickListener {
            if(clicktuil.isFastDoubleClick()){
                share2Wx(false)
            }
            dialog.dismiss()
        }
        val qq = dialog.findViewById<LinearLayout>(R.id.qq)
        qq.setOnClickListener {
            if(clicktuil.isFastDoubleClick()){
                shareQQ()
            }
            dialog.dismiss()
        }
        val zone =  dialog.findViewById<LinearLayout>(R.id.qzone)
        zone.setOnClickListener {
            if(clicktuil.isFastDoubleClick()){
                shareFriend()
            }
            dialog.dismiss()
        }
    }

    private fun shareFriend() {
        val params = Bundle()
        // Type 1 with a list of image URLs; the avatar URL is the only entry.
        params.putInt("req_type", 1)
        params.putString("title", "微活师傅")
        params.putString("summary", "装修找活干,上微活师傅,全国师傅紧急招募中!")
        params.putString("targetUrl", invitationurl)
        val imgUrlList = ArrayList<String>()
        imgUrlList.add(headimg)
        params.putStringArrayList("imageUrl", imgUrlList)
         // mTencent must already be set by InvitationActivity, and the result returns to this
         // fragment's listener methods.
         InvitationActivity.mTencent!!.shareToQzone(activity!!,params,this)
    }
    private fun shareQQ() {
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", "微活师傅")
        params.putString("summary", "装修找活干,上微活师傅,全国师傅紧急招募中!")
        params.putString("targetUrl", invitationurl)
        // The QQ share passes the avatar as a single imageUrl string, whereas Qzone takes a list.
        params.putString("imageUrl", headimg)
        params.putString("appName", "微活师傅")
        params.putString("cflag", "其它附加功能")

        InvitationActivity.mTencent!!.shareToQQ(activity!!, params, this)
    }
    private fun share2Wx(isShareFriend: Boolean) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = invitationurl
        val msg = WXMediaMessage(webpage)
        msg.title = "微活师傅"
        msg.description = "装修找活干,上微活师傅,全国师傅紧急招募中!"
        // The thumbnail is the bundled app logo, not the avatar used by the QQ shares.
        val thumb = BitmapFactory.decodeResource(resources, R.mipmap.worklogo)
        PhotoUtil.bitmapBytes(thumb, true)
        msg.setThumbImage(thumb)

        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        req.message = msg
        // The weixin option passes true, which sends to a chat session; the share_friend option
        // passes false, which posts to the timeline.
        if (isShareFriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        // api must already be set by InvitationActivity, or the non-null assertion throws.
        InvitationActivity.api!!.sendReq(req)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Dismisses and drops the poster dialog so that it is not left showing after the fragment
        // is destroyed.
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
    }
}
