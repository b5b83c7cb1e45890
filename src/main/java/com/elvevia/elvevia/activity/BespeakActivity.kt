/*
 * Records the outcome of a customer appointment and submits it to the server: success with a visit
 * date and time, or failure with one of three preset reasons. The listeners set the shared fields
 * is_success and str, and Content events fill the date and time text, so the activity registers
 * with EventBus in init and unregisters in onDestroy. post() reads all of these, sends one
 * request, and on rspCode 0 posts "close" on EventBus and finishes the screen.
 */
package com.elvevia.elvevia.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.View
import android.widget.AdapterView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.bean.Content
import com.elvevia.elvevia.bean.Stutas
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.NetUtil
import com.elvevia.elvevia.widget.DialogUtil
import com.elvevia.elvevia.widget.OfferDialogUtil

import kotlinx.android.synthetic.main.bespeak_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class BespeakActivity : BaseActivity() {
    private var adapter: HomeBaseAdapter<Stutas>? = null
    var dlg: Dialog? = null
    //0成功 1失败
    var is_success = 2
    private var perference: SharedPreferences? = null
    /**
     * Filled from the "phone" extra in init and used to build the tel: URI in setPhone.
     */
    private var phone = ""
    /**
     * The chosen failure reason text. Empty means none is chosen yet. It is sent as fail_reason in
     * every post, whatever is_success holds.
     */
    var str = ""
    /**
     * The failure reasons shown in bespeak_list. The stutas flag marks the chosen row, and the
     * item click handler leaves at most one flag true.
     */
    private val list = arrayListOf(
            Stutas("电话联系不上客户", false),
            Stutas("暂时无法确认上门时间", false),
            Stutas("客户暂时不需要服务", false))
    /**
     * Every click handler below runs its body only when isFastDoubleClick() returns true.
     */
    var btutils = ClickUtils()
    override fun getLayout(): Int {
        return R.layout.bespeak_activity

    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("预约客户", "")
        // The "login" preferences hold the access_token that post() reads. post() depends on init
        // having set this field first.
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        EventBus.getDefault().register(this)
        val name = intent.getStringExtra("name")
        phone = intent.getStringExtra("phone")
        val appoint_result = intent.getIntExtra("appoint_result", 0)

        bespeak_name.text = name
        bespeak_phone.text = phone

        // When appoint_result is 1, the failure radio option is hidden and the earlier failure
        // reason from the intent is shown instead.
        if (appoint_result == 1) {
            bespeak_rb2.visibility = View.GONE
            bespeak_tvlay.visibility = View.VISIBLE
            bespeak_tv.text = "失败原因：" + intent.getStringExtra("appoint_fail_reason")
        }
        // On the first init the adapter is null, so it is built over list. In any other case the
        // existing adapter is only refreshed.
        if (adapter == null) {
            //初始化适配器

            adapter = object : HomeBaseAdapter<Stutas>(list, this, R.layout.bespeak_item) {
                override fun initialise(view_holder: ViewHolder, item: Stutas, position: Int) {
                    view_holder.setText(R.id.bespeak_text, item.content)
                    // The checkbox is set in both branches so each bound row matches its item's
                    // flag.
                    if (item.stutas) {
                        view_holder.setCheck(R.id.bespeak_box, true)
                    } else {
                        view_holder.setCheck(R.id.bespeak_box, false)
                    }

                }
            }
            bespeak_list.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
        Glide.with(this).load(intent.getStringExtra("img")).fitCenter().into(bespeak_img)

    }

    override fun setListener() {
        bespeak_data_lin.setOnClickListener {
            if (btutils.isFastDoubleClick()) {
                startActivity<CalendarActivity>()
            }

        }

        bespeak_time_lin.setOnClickListener {
            if (btutils.isFastDoubleClick()) {
                startActivity<TimeActivity>()
            }

        }
        bespeak_call.setOnClickListener {
            if (btutils.isFastDoubleClick()) {
                setPhone()
            }
        }
        // Sets is_success to 0 for the success option or 1 for the failure option, and shows the
        // matching panel. Until one is picked, is_success keeps its starting value 2.
        bespeak_rg.setOnCheckedChangeListener { _, i ->
            if (i == R.id.bespeak_rb1) {
                is_success = 0
                bespeak_success.visibility = View.VISIBLE
                bespeak_fail.visibility = View.GONE
            } else if (i == R.id.bespeak_rb2) {
                is_success = 1
                bespeak_success.visibility = View.GONE
                bespeak_fail.visibility = View.VISIBLE
            }
        }


        // Single choice: every flag is cleared before the tapped one is set. For example, tapping
        // position 2 leaves only the third reason checked and sets str to its text.
        bespeak_list.setOnItemClickListener({ parent: AdapterView<*>?, view: View, position: Int, l: Long ->
            for (stutas in list) {
                stutas.stutas = false
            }
            list[position].stutas = true
            str = list[position].content
            adapter?.notifyDataSetChanged()
        })
        //确认
        bespeak_button.setOnClickListener {
            // Checks run in order. If is_success is 2, a toast asks for a result. If it is 1, a
            // reason must be chosen, then the network must be available, then a confirm dialog
            // calls post(). If it is 0, both the date and time text must be non-empty before
            // post() is called.
            if (btutils.isFastDoubleClick()) {
                if (is_success == 2) {
                    showToast("请选择预约结果~")
                } else if (is_success == 1) {
                    if (str == "") {
                        showToast("请选择失败原因~")
                    } else if (!NetUtil.isNetworkAvailable(this)) {
                        toast("网络状态异常~请检查您的网络~")
                    } else {
                        dlg = DialogUtil.show(this,
                                "温馨提示",
                                "您操作了预约失败，平台将会短信通知客户，您是否确认预约失败？\n虚假预约会影响您的信誉值",
                                View.OnClickListener {
                                    //点击事件
                                    if (bespeak_button.text !== "提交中...") {
                                        post()
                                    }
                                })
                    }
                } else {
                    //提交结果
                    if (bespeak_data.text.toString() == "") {
                        showToast("请选择上门日期~")
                    } else if (bespeak_time.text.toString() == "") {
                        showToast("请选择上门时间~")
                    } else {
                        post()
                    }
                }
            }
        }


    }

    /**
     * If CALL_PHONE is not granted and a rationale should be shown, the app's settings page opens.
     * If it is not granted otherwise, the permission is requested with request code 1. Once it is
     * granted, a confirm dialog places an ACTION_CALL to phone.
     */
    private fun setPhone() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                showToast("请设置拨打电话权限~")
                val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            } else {
                // 申请授权。
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.CALL_PHONE), MY_PERMISSIONS_REQUEST_CALL_PHONE)
            }

        } else {
            DialogUtil.show(this,
                    "联系客户",
                    "你确定要联系客户吗？",
                    View.OnClickListener {
                        //点击事件
                        val intent = Intent(Intent.ACTION_CALL)
                        val data = Uri.parse("tel:" + phone)
                        intent.data = data
                        startActivity(intent)
                    })
        }

    }

    /**
     * The button is relabelled and disabled while the request is in flight. The original label and
     * the enabled state come back on a network error or any non-zero rspCode. On rspCode 0 they
     * stay as they are because the screen finishes.
     */
    internal fun post() {
        val label = bespeak_button.text
        bespeak_button.text = "提交中..."
        bespeak_button.isEnabled = false
        val access_token = perference?.getString("access_token","")
        val order_id = intent.getIntExtra("order_id",0)
        // The same path string serves as the request target and as the input to the MD5 "sec"
        // header.
        val m = "m_api/Order/appointCustomer_v2"
        HttpUtil.putHead("sec", HttpUtil.setMD5(m))
                .putKeyCode("access_token", access_token!!)
                .putKeyCode("order_id", order_id.toString())
                .putKeyCode("is_success", is_success.toString())
                .putKeyCode("visit_date", bespeak_data.text.toString())
                .putKeyCode("visit_time", bespeak_time.text.toString())
                .putKeyCode("fail_reason", str)
                .AskHead(m, object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        bespeak_button.text = label
                        bespeak_button.isEnabled = true
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val body = Gson().fromJson<Code>(content, Code::class.java)
                        if (body.header.rspCode != 0) {
                            bespeak_button.text = label
                            bespeak_button.isEnabled = true
                        }
                        if (body.header.rspCode == 0) {
                            //定一个close广播
                            EventBus.getDefault().post("close")

                            // A successful appointment shows a dialog with the date and with the
                            // time in red, and the screen finishes when its button is clicked. A
                            // failure report finishes the screen at once.
                            if (is_success == 0){
                                val str = Html.fromHtml("您预约时间为" + bespeak_data.text.toString() + "  <font color='#E72121'>" + bespeak_time.text.toString() + "</font>")
                                OfferDialogUtil.show(this@BespeakActivity,
                                        "预约成功",
                                        str.toString(),
                                        true,
                                        "请务必在规定时间上门签到并服务，上门不准时会影响您以后的推单效率",
                                        View.OnClickListener {
                                            //点击事件
                                            this@BespeakActivity.finish()
                                        })
                            }else{
                                this@BespeakActivity.finish()
                            }

                        } else if (body.header.rspCode == 401) {
                            // Code 401 only shows the server's message, and the user stays on the
                            // screen with the button re-enabled.
                            showToast(body.header.rspMsg)
                        } else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            // Code 1002 shows the server's message and then opens LoginActivity.
                            skip(LoginActivity::class.java)
                        } else {
                            // Any other non-zero code gets a generic busy message.
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }

    /**
     * Runs on the main thread. A sid of "date" fills the date field, and any other sid fills the
     * time field. The confirm button reads both fields before calling post().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(content: Content) {
        if (content.sid == "date") {
            bespeak_data.text = content.name
        } else {
            bespeak_time.text = content.name
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for request code 1 are passed on to onCallPermissionResult. The super call
        // runs first for every request code.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) onCallPermissionResult(grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init so the activity stops receiving Content events once
        // it is destroyed.
        EventBus.getDefault().unregister(this)
    }


    /**
     * Request code used in setPhone and matched in onRequestPermissionsResult.
     */
    private val MY_PERMISSIONS_REQUEST_CALL_PHONE = 1
}
