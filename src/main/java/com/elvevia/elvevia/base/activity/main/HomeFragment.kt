/*
 * Runs the master's home dashboard: it checks the server for a newer app version, keeps a location
 * client reporting the current city, and fills in order statistics from the home endpoint. init
 * reads the "login" preferences and starts the version check. Each onResume asks for location
 * permissions, then calls the home endpoint with the stored access token. Permission replies come
 * back through onRequestPermissionsResult. Request code 1 resumes the storage-gated update, using
 * the version fields cached by getVersion. Request code 2 starts location.
 */
package com.elvevia.elvevia.base.activity.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseFragment
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.examine.ExamineActivity
import com.elvevia.elvevia.base.activity.main.guide.GuideActivity
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.offer.OfferActivity
import com.elvevia.elvevia.base.activity.main.record.RecordActivity
import com.elvevia.elvevia.base.activity.main.settled.SettledActivity
import com.elvevia.elvevia.base.activity.main.sharecode.ShareCodeActivity
import com.elvevia.elvevia.base.bean.Home
import com.elvevia.elvevia.base.bean.Version
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import customview.ConfirmDialog
import feature.Callback
import kotlinx.android.synthetic.main.home_fragment.view.*
import org.jetbrains.anko.internals.AnkoInternals
import util.UpdateAppUtils

/**
 * Implements AMapLocationListener so that myMap can register this fragment to receive location
 * fixes in onLocationChanged.
 */
class HomeFragment : BaseFragment(), AMapLocationListener {

    /**
     * Holds the "login" preferences file that post reads access_token from; init must have
     * assigned it before post runs, or the lateinit access throws.
     */
    private lateinit var perference: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    //声明AMapLocationClient类对象
    private var mLocationClient: AMapLocationClient? = null
    //声明mLocationOption对象
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * These three fields cache the server's version response so that update can be called again
     * from onRequestPermissionsResult after storage permission is granted.
     */
    private var versionsCode = 0
    private var URL = ""
    private var versionsName = ""

    override fun init() {
        perference = context.getSharedPreferences("login", Context.MODE_PRIVATE)
        editor = perference.edit()
        //设置下划线
        view_layout?.home_record?.text = Html.fromHtml("<u>" + "报价记录" + "</u>")!!

        getVersion()


    }

    private fun getVersion() {

        // The installed versionName is compared with the server's versions as a plain string, so
        // any difference starts the update, whether the server's version is newer or older.
        var version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        // The sec header carries the value HttpUtil.setMD5 returns for the endpoint path; post
        // builds its header the same way for its own path.
        var sec = HttpUtil.setMD5("Customer/Cversions/getMasterVersions")
        HttpUtil.putHead("sec", sec)
            .AskHead("Customer/Cversions/getMasterVersions", object : HttpUtil.OnDataListener {
                override fun Success(content: String?) {
                    val beans = Gson().fromJson(content, Version::class.java)
                    // Only rspCode 0 is acted on; any other code and a matching version both end
                    // silently.
                    if (beans.header.rspCode == 0) {
                        if (beans.body.versions != version){
                            URL = beans.body.downloadlink
                            versionsName = beans.body.versions
                            versionsCode = beans.body.versionsCode
                            if (version != beans.body.versions){
                                // Below API 23, storage permission is granted at install time, so
                                // the update starts at once. Otherwise it waits for the
                                // permission, and request code 1 routes the answer to
                                // onRequestPermissionsResult.
                                if (Build.VERSION.SDK_INT < 23) {
                                    //低版本无需动态申请权限
                                    update(URL,versionsName, versionsCode)

                                }else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                    //已有读写权限
                                   update(URL,versionsName, versionsCode)
                                } else {
                                    //申请读写权限
                                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)

                                }

                            }
                        }
                    }

                }

                // A network failure of the version check only shows a toast; no retry is made.
                override fun Error(e: String?) {
                    showToast("服务器繁忙")
                }
            })
    }
   /**
    * Passes the server's version code, name and download path to UpdateAppUtils, bound to the host
    * activity.
    */
   private fun update(url:String,versionsName:String,versionsCode:Int){
            UpdateAppUtils.from(activity)
                .serverVersionCode(versionsCode)
                .serverVersionName(versionsName)
                .apkPath(url)
                .update()
    }
    /**
     * All three permissions must be granted before location starts. If any one is missing, all
     * three are requested together under code 2, and this happens again on every resume until they
     * are granted.
     */
    private fun requestPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){

            // Calls myMap each time this runs, so each resume rebuilds the location client.
            myMap()
        }else{

            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE), 2)
        }
    }

    /**
     * Each return to the fragment refreshes both the location and the dashboard data.
     */
    override fun onResume() {
        super.onResume()
        requestPermission()
        post()

    }

    override fun getLayout(): Int {
        return R.layout.home_fragment
    }

    private fun post() {

        // When no token is stored, the default "" is sent as the access_token key.
        val string = perference.getString("access_token", "")
        var sec = HttpUtil.setMD5("Master/Chome/index")
        HttpUtil.putHead("sec", sec).putKeyCode("access_token", string.toString())
            .AskHead("Master/Chome/index", object : HttpUtil.OnDataListener {
                override fun Success(content: String?) {

                    val gson = Gson().fromJson(content, Home::class.java)

                    // rspCode 0 fills the dashboard. 401 only shows the server message. 1002 shows
                    // the message, opens LoginActivity and finishes the host activity. Any other
                    // code shows a generic busy toast.
                    if (gson.header.rspCode == 0){

                        // Counts get a unit suffix, for example serviceCount 12 shows as "12单" and
                        // totalAmount 350 as "350元".
                        view_layout?.home_service?.text = gson.body.masterInfo.serviceCount.toString() + "单"

                        view_layout?.home_amount?.text = gson.body.masterInfo.totalAmount.toString() + "元"
                        view_layout?.home_score?.text = gson.body.masterInfo.score.toString() + "分"
                        // The pending quote count is wrapped in red font HTML, so 3 renders as a
                        // red "3" inside the sentence.
                        view_layout?.home_pay?.text =  Html.fromHtml("您目前共有<font color='#ff0000'>" + gson.body.quoteCount + "</font>个任务待报价")

                        // Only the first banner image is loaded; the list must hold at least one
                        // entry, because index 0 is read directly.
                        Glide.with(this@HomeFragment.context).load(gson.body.banner[0].imgUrl).into(view_layout?.home_title)


                        //跳转认证
                        view_layout?.home_icon?.setOnClickListener(object : View.OnClickListener {
                            // The listener captures this response's gson, so the branch taken
                            // reflects the data from the latest successful post.
                            override fun onClick(it: View?) {

                                // isCheck 0 opens SettledActivity and 1 opens ExamineActivity with
                                // key "1". 2 opens OfferActivity, and 3 opens ExamineActivity with
                                // key "0" plus the server's checkDesc. Any other value does
                                // nothing.
                                if (gson.body.masterInfo.isCheck() == 0) {
                                    showToast("您还没有认证，请认证")
                                    AnkoInternals.internalStartActivity(context, SettledActivity::class.java, arrayOf<Pair<String, Any?>>())

                                } else if (gson.body.masterInfo.isCheck() == 1) {
                                    showToast("认证中")
                                    AnkoInternals.internalStartActivity(context, ExamineActivity::class.java, arrayOf<Pair<String, Any?>>("key" to "1"))

                                } else if (gson.body.masterInfo.isCheck() == 2) {
                                    AnkoInternals.internalStartActivity(activity, OfferActivity::class.java, arrayOf<Pair<String, Any?>>())

                                } else if (gson.body.masterInfo.isCheck() == 3) {
                                    showToast("认证失败")
                                    AnkoInternals.internalStartActivity(context, ExamineActivity::class.java, arrayOf<Pair<String, Any?>>("key" to "0", "checkDesc" to gson.body.masterInfo.checkDesc))

                                }


                            }
                        })
                    }else if (gson.header.rspCode == 401){

                        showToast(gson.header.rspMsg)
                    }else if (gson.header.rspCode == 1002){
                        showToast(gson.header.rspMsg)
                        skip(LoginActivity::class.java)
                        activity.finish()
                    }else{
                        showToast("服务器繁忙，请稍后再试~~")
                    }
                }

                override fun Error(e: String?) {
                    showToast("服务器繁忙，请稍后再试")
                }
            })

    }

    /**
     * Wires the three navigation links, none of which depend on server data.
     */
    override fun setListener() {
        view_layout?.home_guide?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {

                AnkoInternals.internalStartActivity(activity, GuideActivity::class.java, arrayOf<Pair<String, Any?>>())

            }
        })


        view_layout?.home_record?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                AnkoInternals.internalStartActivity(activity, RecordActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        })

        view_layout?.home_recommend?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                AnkoInternals.internalStartActivity(activity, ShareCodeActivity::class.java, arrayOf<Pair<String, Any?>>())

            }
        })


    }

    /**
     * Any previous client is stopped and destroyed before a new one is built, so repeated resumes
     * leave only one client delivering fixes to this listener.
     */
    private fun myMap() {
        mLocationClient?.stopLocation()
        mLocationClient?.onDestroy()
        //初始化定位客户端
        mLocationClient = AMapLocationClient(context)
        //设置定位回调监听
        mLocationClient?.setLocationListener(this)
        //初始化AMapLocationClientOption对象
        mLocationOption = AMapLocationClientOption()
        /**
         * 设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
         */
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving

        /**
         * 不只获取一次定位结果
         */
        mLocationOption?.isOnceLocation = false

        /**
         * 获取最近精度最高的一次定位结果
         */
        mLocationOption?.isOnceLocationLatest = true

        /**
         * 设置发送定位请求的时间间隔
         */

        mLocationOption?.interval = 5000
        //设置定位同时 是否需要返回地址描述
        mLocationOption?.isNeedAddress = true

        //允许模拟位置
        mLocationOption?.setMockEnable(true)

        //设置联网超时时间，单位是毫秒
        mLocationOption?.httpTimeOut = 20000

        //关闭缓存机制
        mLocationOption?.isLocationCacheEnable = false

        //给定位客户端对象设置定位参数
        mLocationClient?.setLocationOption(mLocationOption)
        mLocationClient?.startLocation()



    }

    /**
     * A null location is ignored. A nonzero errorCode is only logged. On success, only the city is
     * written to home_adress.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation!!.errorCode == 0) {
                //定位成功回调信息，设置相关消息
                val lat = amapLocation.latitude  //获取纬度
                val lon = amapLocation.longitude  //获取经度
                val pro = amapLocation.province//省信息
                val city: String? = amapLocation.city //城市信息
                val home_adress = view.findViewById<TextView>(R.id.home_adress)
                home_adress?.text = city


            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation!!.errorCode + ", errInfo:"
                        + amapLocation.errorInfo)
            }


        }

    }

    /**
     * 动态判断权限之后的回调
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 belongs to the storage request from getVersion, and code 2 to the location
        // request from requestPermission.
        when(requestCode){
            1->{
                // An empty result array counts as a denial. On denial, a ConfirmDialog offers to
                // open this app's system settings page.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //已授权

                    update(URL,versionsName, versionsCode)



                } else {
                    //拒绝权限
                    ConfirmDialog(activity, object :
                        Callback {
                        override fun callback(position: Int) {

                            // Position 1 is the dialog's confirm choice. It opens the app details
                            // screen built from a "package:" URI with this package name.
                            if (position == 1){
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.data = Uri.parse("package:" + context.packageName)
                                startActivity(intent)
                            }

                        }
                    }).setContent("暂无读写SD卡权限\n是否前往设置？").show()

                }
            }
            2->{
                // Only the first result, ACCESS_COARSE_LOCATION, decides whether location starts.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    myMap()
                }
            }
        }
    }

}
