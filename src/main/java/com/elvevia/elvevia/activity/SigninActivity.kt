/*
 * Shows the on-site sign-in screen for one order, keeps the device location updating, and submits
 * the current address as the sign-in record. init shows the visit time from the intent extras and
 * disables the button. It then starts location directly, or asks for the coarse location
 * permission first on API 23 and later. Each successful fix in onLocationChanged writes the
 * address and re-enables the button. postLocation sends that address with the order id and access
 * token. The button's own text marks whether a submission is in flight, and both the location
 * callback and the request callbacks read or change that text.
 */
package com.elvevia.elvevia.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.view.View
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.tencent.mm.opensdk.utils.Log
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.NetUtil
import kotlinx.android.synthetic.main.signin_activity.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

class SigninActivity : BaseActivity(), AMapLocationListener {

    //声明AMapLocationClient类对象
    private var mLocationClient: AMapLocationClient? = null
    //声明AMapLocationClientOption对象
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Opened on the "login" preferences file in init; postLocation reads access_token from it with
     * !!, so it must be set before any click.
     */
    private var perference : SharedPreferences? = null
    /**
     * The only permission requested; it is sent with request code 100, which
     * onRequestPermissionsResult matches.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)

    override fun getLayout(): Int {
        return R.layout.signin_activity
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("上门签到","")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        val visit_date = intent.getStringExtra("visit_date")
        val visit_time_interval = intent.getStringExtra("visit_time_interval")
        sign_time.text = "$visit_date  $visit_time_interval"
        // From API 23 on, location permission is granted at run time, so it is checked first; on
        // older versions location starts at once.
        if (Build.VERSION.SDK_INT >= 23){
            showContacts()
        }else{
            getMap()
        }
        // The button stays disabled until onLocationChanged gets its first successful fix.
        signin_button.isEnabled = false
        signin_button.text = "定位中..."
        // A missing extra defaults to 0, so signin_tv is hidden unless the caller passes 1.
        if (intent.getIntExtra("is_show_text",0) == 1){
            signin_tv.visibility = View.VISIBLE
        }else{
            signin_tv.visibility = View.GONE
        }

    }

    private fun showContacts() {
        // When the permission is missing, the request goes out and location starts only from
        // onRequestPermissionsResult after a grant.
        if (ActivityCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showToast("没有权限,请手动开启定位权限")
            ActivityCompat.requestPermissions(this, permissions, 100)
        } else {
            getMap()
        }
    }

    /**
     * Builds a new client in continuous mode with a 2000 ms interval, so onLocationChanged keeps
     * firing until onDestroy stops the client.
     */
    private fun getMap(){
        //初始化定位
        mLocationClient = AMapLocationClient(this)
        //设置定位回调监听
        mLocationClient!!.setLocationListener(this)
        //初始化AMapLocationClientOption对象
        mLocationOption = AMapLocationClientOption()
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        //设置是否只定位一次
        mLocationOption!!.isOnceLocation = false
        //设置是否获取最近的定位结果
        mLocationOption!!.isOnceLocationLatest = true
        //设置定位间隔,单位毫秒
        mLocationOption!!.interval = 2000
        //设置是否返回地址信息
        mLocationOption!!.isNeedAddress = true
        //设置是否允许模拟位置
        mLocationOption!!.isMockEnable = false
        //设置联网超时时间,单位毫秒
        mLocationOption!!.httpTimeOut = 20000
        //设置是否GPS优先
        mLocationOption!!.isGpsFirst = true
        //关闭定位缓存机制
        mLocationOption!!.isLocationCacheEnable = false
        //给定位客户端对象设置定位参数
        mLocationClient!!.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient!!.startLocation()
    }

    /**
     * Runs for every fix, about every 2000 ms. The network check comes first, so an offline device
     * closes the screen even when the fix succeeded.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (!NetUtil.isNetworkAvailable(this)) {
            toast("网络中断！请检查您的网络！")
            finish()
        }else{
            if (amapLocation != null) {
                if (amapLocation.errorCode == 0) {
                    // This joined address is exactly what postLocation sends as sign_address.
                    sign_adress.text = amapLocation.province+amapLocation.city+amapLocation.district+amapLocation.street + amapLocation.streetNum
                    // While a submission is in flight, the text is "提交中..." and a fresh fix must
                    // not re-enable the button and allow a second submit. After the request's
                    // Error resets the text to "定位中...", the next fix enables it again as "签到".
                    if (signin_button.text.toString() != "提交中...") {
                        signin_button.isEnabled = true
                        signin_button.text = "签到"
                    }
                } else {
                    // A failed fix is only logged and leaves the button as it was, so it stays
                    // disabled if no fix has ever succeeded.
                    val errText = "定位失败," + amapLocation.errorCode + ": " +
                        amapLocation.errorInfo
                    Log.e("errText", errText)
                }
            }
        }
    }

    override fun setListener() {
        signin_button.setOnClickListener {
            postLocation()
        }
    }

    private fun postLocation() {
        // A missing token becomes an empty string and is still sent.
        val access_token = perference!!.getString("access_token", "")!!
        // Defaults to 0 when the caller passed no order_id.
        val order_id = intent.getIntExtra("order_id",0)
        if (sign_adress.text == "定位中，请稍等..."){
            showToast("正在定位请稍等")
        }else{
            // The disabled button and the "提交中..." text together block a double submit;
            // onLocationChanged checks this exact text.
            signin_button.isEnabled = false
            signin_button.text = "提交中..."
            // The endpoint path goes through HttpUtil.setMD5 and is sent as the "sec" header, and
            // the three values are sent as keys. The result comes back through the listener below.
            HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/visitSign")).putKeyCode("access_token",access_token).putKeyCode("order_id",order_id.toString()).putKeyCode("sign_address",sign_adress.text.toString())
                .AskHead("m_api/Order/visitSign", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                        // The button stays disabled; only the text changes, so the next successful
                        // fix re-enables it.
                        signin_button.text = "定位中..."
                    }

                    override fun Success(content: String?) {
                        val body = Gson().fromJson<Code>(content, Code::class.java)
                        // Code 0 posts "close" to the default EventBus for any subscriber, then
                        // closes this screen.
                        if (body.header.rspCode == 0) {
                            EventBus.getDefault().post("close")
                            showToast("签到成功")
                            finish()
                        }  else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            skip(LoginActivity::class.java)
                        } else {
                            showToast(body.header.rspMsg)
                            // Any other code re-enables the button at once as "提交"; the next fix
                            // relabels it "签到".
                            signin_button.isEnabled = true
                            signin_button.text = "提交"
                        }
                    }
                })
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty grantResults, as from a cancelled request, counts as a denial.
            100 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getMap()
            } else {
                showToast("获取位置权限失败，请手动开启")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // mLocationClient is still null when getMap never ran, for example after the permission
        // was denied.
        mLocationClient?.onDestroy()
    }

}
