/*
 * Main screen that shows four fragments in a view pager, switched by four buttons, and checks the
 * server for a newer app version on start. init registers with EventBus, starts PushService,
 * builds the pager adapter, resets a stored flag and then calls getVersions. A successful version
 * reply caches the download link, version name and code, and calls updateApp when the server code
 * is higher. The cached values let onActivityResult retry the update after the sdcard permission
 * settings screen. EventBus messages of type 18 set IsDownLoad, which blocks a second update, and
 * the EventBus registration made in init is removed in onDestroy.
 */
package com.elvevia.elvevia

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.util.Log
import android.widget.Button
import android.widget.TextView

import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.elvevia.elvevia.activity.StandardActivity
import com.elvevia.elvevia.adapter.HomePageAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.EventMessage
import com.elvevia.elvevia.bean.Version
import com.elvevia.elvevia.fragment.HomeFragment
import com.elvevia.elvevia.fragment.MeFragment
import com.elvevia.elvevia.fragment.NewesFragment
import com.elvevia.elvevia.fragment.OrderFragment
import com.elvevia.elvevia.module.JPush.PushService
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.utils.UpdateAppUtils

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Created only on the first init; if it already exists, init gives it the new fragment list
     * and refreshes it instead.
     */
    private var adapter: HomePageAdapter? = null
    /**
     * These three stay 0 and empty until a reply with rspCode 0 fills them, and onActivityResult
     * reuses them to call updateApp again.
     */
    private var versionsCode = 0
    private var downloadlink = ""
    private var versions = ""
    /**
     * Written only by onExitappEvent for messageType 18; while true, updateApp shows a toast and
     * starts no update.
     */
    internal var IsDownLoad = false

    override fun getLayout(): Int {
        //顶部通知栏颜色
        Steep()
        return R.layout.activity_main
    }

    override fun onResume() {
        super.onResume()
        // Uses the same page name as onPause, so the start and end calls pair up.
        StatService.onPageStart(this, "发现界面")
    }

    override fun init() {
        // Must come before any EventMessage is posted, or onExitappEvent misses it; onDestroy
        // undoes it.
        EventBus.getDefault().register(this)
        main_viewpager.setNoScroll(true)
        val pushService = Intent(this@MainActivity, PushService::class.java)
        startService(pushService)
        title = "MainActivity"
        val bundle = intent.getBundleExtra("EXTRA_BUNDLE")
        bundle?.getString("detail")
        // The order here fixes the pager indexes 0 to 3 that the buttons in setListener select.
        val fragments = arrayListOf<Fragment>()
        fragments.add(HomeFragment())
        fragments.add(OrderFragment())
        fragments.add(NewesFragment())
        fragments.add(MeFragment())
        if (adapter == null) {
            adapter = HomePageAdapter(fragments, supportFragmentManager)
            main_viewpager.setAdapter(adapter)
        } else {
            adapter?.setList(fragments)
            adapter?.notifyDataSetChanged()
        }
        // Resets showDialog to 0 in the login preferences on every init.
        getSharedPreferences("login", MODE_PRIVATE).edit().putInt("showDialog", 0).apply()
        getVersions()
    }


    /*获取版本号*/
    private fun getVersions() {
        // Local code compared with the server value below; for example, local 12 and server 13
        // start an update, while server 12 does nothing.
        val versionCode = packageManager.getPackageInfo(
            packageName, 0
        ).versionCode
        // The sec header carries an MD5 made from the same path that AskHead requests.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Versions/getMasterVersions"))
            .AskHead("m_api/Versions/getMasterVersions", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    showToast("网络异常,请检查您的网络~")
                }

                override fun Success(content: String?) {
                    val version = Gson().fromJson(content, Version::class.java)
                    if (version.header.rspCode == 0) {
                        downloadlink = version.body.downloadlink
                        versions = version.body.versions
                        versionsCode = version.body.versionsCode
                        Log.e("服务器获取到的versioncode：", version.body.versionsCode.toString())
                        Log.e("本地获取到的versioncode：", versionCode.toString())
                        // Only a strictly higher server code starts updateApp.
                        if (version.body.versionsCode > versionCode) {
                            updateApp(downloadlink, versions, versionsCode)
                        }
                    } else {
                        // A non-zero rspCode shows the server's own message, and the cached fields
                        // keep their old values.
                        showToast(version.header.rspMsg)
                    }
                }
            })
    }

    private fun updateApp(downloadlink: String, versions: String, versionCode: Int) {
        if (IsDownLoad) {
            showToast("正在更新，请稍后...")
        } else {
            // Passes the server version code and name and the download link, with a prompt asking
            // whether to update to that version.
            UpdateAppUtils.UpdateApp(
                this, null, versionCode,
                versions, "是否更新到新版本" + versions, downloadlink, false, true
            )
        }

    }

    /**
     * Builds a non-cancelable dialog stating the violation titlestr, the suspension length sum in
     * days and the start time; n is not read.
     */
    private fun showerrordialog(n: Int, titlestr: String, sum: String?, time: String?) {
        val dlg = Dialog(this@MainActivity, R.style.ImageloadingDialogStyle)
        dlg.setContentView(R.layout.dialog_error)
        dlg.setCancelable(false)
        val w = dlg.window
        val lp = w!!.attributes
        lp.x = 0// 新位置X坐标
        lp.y = 40// 新位置Y坐标
        // Applies the offset of x 0 and y 40 set just above to the dialog window.
        dlg.onWindowAttributesChanged(lp)
        val bt: Button = dlg.findViewById(R.id.dialog_error_bt)
        val content1 = dlg.findViewById<TextView>(R.id.dialog_error_content1)
        val content2 = dlg.findViewById<TextView>(R.id.dialog_error_content2)
        content1.text = "师傅您好,"
        content2.text =
            "您在服务中因为“" + titlestr + "”出现违规操作，被平台做封号" + sum + "天 处罚，该期限内您将无法接单，该处罚自" + time + "起生效"
        bt.setOnClickListener {
            // The dialog is dismissed and StandardActivity opened only when isFastDoubleClick
            // returns true.
            if (ClickUtils().isFastDoubleClick) {
                dlg.dismiss()
                this@MainActivity.startActivity(Intent(this@MainActivity, StandardActivity::class.java))
            }
        }
        dlg.show()
    }

    //EventBus标识
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExitappEvent(messageEvent: EventMessage) {
        if (messageEvent.messageType == 17) {
            showToast("去处理退出app的方法")
        } else if (messageEvent.messageType == 18) {
            // Copies the download state from the message, so a running download can block or
            // release updateApp.
            IsDownLoad = messageEvent.isDownLoading
        }
    }


    override fun setListener() {
        // Each button sets its pager index and clears the other three buttons.
        home_button.setOnClickListener {
            main_viewpager.currentItem = 0
            goods_button.isChecked = false
            shopping_cart_button.isChecked = false
            user_button.isChecked = false
        }
        goods_button.setOnClickListener {
            main_viewpager.currentItem = 1
            home_button.isChecked = false
            shopping_cart_button.isChecked = false
            user_button.isChecked = false
        }
        shopping_cart_button.setOnClickListener {
            main_viewpager.currentItem = 2
            home_button.isChecked = false
            goods_button.isChecked = false
            user_button.isChecked = false
        }
        user_button.setOnClickListener {
            main_viewpager.currentItem = 3
            home_button.isChecked = false
            goods_button.isChecked = false
            shopping_cart_button.isChecked = false

        }


    }

    override fun onPause() {
        super.onPause()
        StatService.onPageEnd(this, "发现界面")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return from the sdcard permission settings screen, retries the update with the cached
        // version data.
        if (requestCode == UpdateAppUtils.REQUEST_PERMISSION_SDCARD_SETTING) {
            updateApp(downloadlink, versions, versionsCode)
        }
    }


    @RequiresApi(Build.VERSION_CODES.O)
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the permission result to UpdateAppUtils with this activity, which can continue the
        // update.
        UpdateAppUtils.onActRequestPermissionsResult(
            requestCode, permissions, grantResults, this, null
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

}
