/*
 * Shows the detail of one comment and lets the user post a reply to it. init reads the access
 * token from the "login" preferences and the comment id from the intent, then getMessage fetches
 * the detail and fills the views. order_id and service_type come from that response and are shared
 * with postAssess and the order-detail click handler, so both use 0 until the detail has loaded.
 * Both requests handle result codes the same way: 0 is success, 401 shows the server message, 1002
 * shows it and opens LoginActivity, and any other code shows a generic busy message.
 */
package com.elvevia.elvevia.activity

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.AssessManage
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.ImageUtil
import com.elvevia.elvevia.widget.LoadinDialog

import kotlinx.android.synthetic.main.assess_manage.*

import org.jetbrains.anko.internals.AnkoInternals

/**
 * 评论管理类
 */
class AssessManageActivity : BaseActivity() {

    /**
     * Loading dialog created by getMessage; the callbacks only hide it, and onDestroy dismisses
     * it.
     */
    private var dodingdlg: Dialog? = null
    override fun getLayout(): Int = R.layout.assess_manage
    private var perference: SharedPreferences ?= null
    /**
     * Filled from the detail response; postAssess sends it as the reply target and the order click
     * passes it on.
     */
    private var order_id = 0
    private var service_type = 0
    /**
     * Tag names from the detail response; each successful load appends to it before it is handed
     * to assess_tag.
     */
    private val list = ArrayList<String>()
    private var access_token : String = ""
    private var btutils = ClickUtils()

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("评论管理", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Falls back to an empty token when none is stored, so the request is still sent.
        access_token = perference?.getString("access_token", "")!!
        // Defaults to 0 when the extra is missing.
        val id = intent.getIntExtra("id", 0)

        getMessage(access_token, id)
    }

    //数据处理
    private fun getMessage(access_token: String, id: Int) {
        dodingdlg = LoadinDialog.show(this, "")
        dodingdlg!!.show()
        // The "sec" header is the MD5 of the same endpoint path passed to AskHead, so both strings
        // must change together.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/commentDetail"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("comment_id", id.toString())
                .AskHead("m_api/User/commentDetail", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                        dodingdlg!!.hide()
                    }

                    override fun Success(content: String?) {
                        // The whole response is parsed into AssessManage, and then header.rspCode
                        // picks the branch.
                        val main = Gson().fromJson(content, AssessManage::class.java)
                        if (main.header.rspCode == 0){
                            //订单号
                            order_id = main.body.order_id
                            //0产品单，1维修单
                            service_type = main.body.service_type

                            //维修员头像
                            Glide.with(this@AssessManageActivity)
                                    .load(main.body.head_img)
                                    .placeholder(R.mipmap.order_header1)
                                    .error(R.mipmap.preson_header)
                                    .transform(ImageUtil.GlideCircleTransform(this@AssessManageActivity))
                                    .into(manage_image)
                            //维修师名字
                            manage_name.text = main.body.master_name
                            //维修类型
                            manage_type.text = main.body.order_name

                            // Maps comment_type 0 to good and 1 to neutral; any other value,
                            // including unexpected ones, shows as bad.
                            if (main.body.comment_type == 0){
                                manage_status.text = "好评"
                            }else if (main.body.comment_type  == 1){
                                manage_status.text = "中评"
                            }else {
                                manage_status.text = "差评"
                            }
                            //得到的成长值
                            manage_exp.text = "获得成长值：${main.body.master_exp}个"
                            //评论时间
                            manage_time.text = main.body.comment_time

                            //维修质量
                            assess_rating.rating = main.body.service_quality.toFloat()
                            // The score is shown with ".0" appended; for example, service_quality
                            // 4 sets the bar to 4.0f and the text to "4.0".
                            manage_quality.text = "${main.body.service_quality}.0"
                            //服务态度
                            assess_rating2.rating = main.body.service_attitude.toFloat()
                            manage_attitude.text = "${main.body.service_attitude}.0"
                            //服务效率
                            assess_rating3.rating = main.body.service_efficiency.toFloat()
                            manage_efficiency.text = "${main.body.service_efficiency}.0"

                            //用户评价
                            manage_evaluate.text = main.body.user_evaluate

                            //标签集合
                            for (item in main.body.evaluate_tag){
                                list.add(item.tag_name)
                            }
                            assess_tag.setTags(list)

                            // An empty master_evaluate means there is no reply yet, so the reply
                            // block is hidden and the input stays visible. Otherwise the input
                            // area is hidden and the existing reply is shown.
                            if (main.body.master_evaluate == ""){
                                manage_me.visibility = View.GONE
                            }else{
                                manage_eva.visibility = View.GONE
                                manage_message.text = main.body.master_evaluate
                            }

                            dodingdlg!!.hide()

                            // The content layout is made visible only on success, so failed loads
                            // leave it hidden.
                            assessmanage_layout.visibility = View.VISIBLE
                        } else if (main.header.rspCode == 401) {
                            showToast(main.header.rspMsg)
                            dodingdlg!!.hide()
                        } else if (main.header.rspCode == 1002) {
                            showToast(main.header.rspMsg)
                            // Code 1002 sends the user to LoginActivity after showing the server
                            // message.
                            skip(LoginActivity::class.java)
                            dodingdlg!!.hide()
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                            dodingdlg!!.hide()
                        }
                    }
                })
    }

    //绑定监听事件
    override fun setListener() {
        //回复
        assess_button.setOnClickListener {
            // The reply is sent only when btutils.isFastDoubleClick() returns true.
            if (btutils.isFastDoubleClick())
                postAssess()
        }

        //跳转订单详情
        manage_type.setOnClickListener {
            if (btutils.isFastDoubleClick())
            // This if/else is the body of the isFastDoubleClick check above. service_type 0 opens
            // the product order screen and any other value opens the repair order screen, both
            // with order_id.
            if (service_type == 0){
                AnkoInternals.internalStartActivity(this, OrderProductActivity::class.java, arrayOf(Pair("order_id", order_id)))
            }else{
                AnkoInternals.internalStartActivity(this, OrderHardActivity::class.java, arrayOf(Pair("order_id", order_id)))
            }
        }
    }

    override fun onDestroy() {
        // Dismissing the dialog before super.onDestroy keeps it from staying attached to the
        // destroyed activity's window.
        dodingdlg?.dismiss()
        super.onDestroy()
    }

    //发送回评
    private fun postAssess(){
        // Only a completely empty input is rejected; text made only of spaces is sent.
        if (assess_edit.text.toString() == ""){
            showToast("请输入您的回评~")
        }else{
            // The reply is tied to the order_id from the detail response, not to the comment id
            // from the intent.
            HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userComment"))
                    .putKeyCode("access_token", access_token)
                    .putKeyCode("order_id", order_id.toString())
                    .putKeyCode("content", assess_edit.text.toString())
                    .AskHead("m_api/User/userComment", object : HttpUtil.OnDataListener {
                        // No loading dialog is shown for this request, so there is nothing to hide
                        // here.
                        override fun Error(e: String?) {
                            showToast("网络异常,请检查您的网络~")
                        }
                        override fun Success(content: String?) {
                            val main = Gson().fromJson(content, Code::class.java)
                            if (main.header.rspCode == 0){
                                // On success the reply view is updated locally from the input text
                                // instead of reloading the detail, and the input area is hidden so
                                // no second reply can be entered.
                                manage_me.visibility = View.VISIBLE
                                manage_message.text = assess_edit.text.toString()
                                manage_eva.visibility = View.GONE
                                showToast("回复成功~")
                            }else if (main.header.rspCode == 401){
                                showToast(main.header.rspMsg)
                            }else if (main.header.rspCode== 1002){
                                showToast(main.header.rspMsg)
                                skip(LoginActivity::class.java)
                            }else {
                                showToast("服务器繁忙，请稍后再试~")
                            }
                        }
                    })
        }
    }
}
