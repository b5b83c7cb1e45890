/*
 * Signs the technician in at the customer's site for one order by getting the device location on
 * an AMap map and posting it as an address. Enabling the map's my-location layer makes the map
 * call activate, which creates and starts a high-accuracy location client. The first successful
 * fix is shown on the map, stops the client, and builds an address string stored in s. A
 * confirmation dialog then shows that address, and confirming it calls post, which sends orderId,
 * token and address to Master/Corder/visitOrder. The map view is sent each lifecycle event, and
 * deactivate and onDestroy release the location client.
 */
package com.elvevia.elvevia.base.activity.main.doorsign

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.LocationSource
import com.amap.api.maps2d.model.MyLocationStyle
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.util.DoorSignDialog
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog

import kotlinx.android.synthetic.main.doorsign_activity.*

/*上门上门签到*/

class DoorSignActivity : AppCompatActivity(), LocationSource, AMapLocationListener {
    private var aMap: AMap? = null
    private lateinit var perference: SharedPreferences
    private var access_token = ""
    var mlocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null
    var mListener: LocationSource.OnLocationChangedListener? = null
    var myLocationStyle: MyLocationStyle? = null
    private var dialog: CustomDialog? = null
    // Taken from the "orderId" extra. If the extra is missing, it stays 0 and is still sent.
    private var orderId = 0
    // Address text from the last successful fix. It is both shown in the dialog and sent as the
    // "address" parameter, so post uses whatever this holds when the dialog is confirmed.
    private var s = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.doorsign_activity)
        // The MapView needs every lifecycle call passed to it. onCreate must get the saved state
        // before the map object is read.
        door_sign_map.onCreate(savedInstanceState)// 必须要写
        if (aMap == null) {
            aMap = door_sign_map.map
        }
        dialog = CustomDialog(this, R.style.CustomDialog)
        init()
        setListener()
    }

    private fun init() {
        action_left.setOnClickListener { finish() }
        action_name.text = "上门签到"
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login", MODE_PRIVATE)
        access_token = perference.getString("access_token", "")
        orderId = intent.getIntExtra("orderId", 0)
        // These two calls register this activity as the location provider and turn on the
        // my-location layer, so the map calls activate and location starts.
        aMap?.setLocationSource(this)// 设置定位监听
        aMap?.isMyLocationEnabled = true// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

    }

    private fun setListener() {

    }

    /**
     * 方法必须重写
     */
    override fun onDestroy() {
        super.onDestroy()
        door_sign_map.onDestroy()
        // The client is released here as well, because deactivate may not have run before the
        // activity is destroyed.
        mlocationClient?.onDestroy()
        dialog?.dismiss()
    }

    /**
     * 方法必须重写
     */
    override fun onResume() {
        super.onResume()
        door_sign_map.onResume()
    }

    /**
     * 方法必须重写
     */
    override fun onPause() {
        super.onPause()
        door_sign_map.onPause()
    }

    /**
     * 方法必须重写
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        door_sign_map.onSaveInstanceState(outState)
    }


    // Called by the map when the location layer stops. It drops the map callback and fully
    // destroys the client, so the next activate builds a new one.
    override fun deactivate() {
        mListener = null
        if (mlocationClient != null) {
            mlocationClient?.stopLocation()
            mlocationClient?.onDestroy()
        }
        mlocationClient = null
    }

    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        mListener = listener
        // If a client already exists, the call only swaps the listener, so repeated activations do
        // not start a second client.
        if (mlocationClient == null) {
            mlocationClient = AMapLocationClient(this)
            mLocationOption = AMapLocationClientOption()
            //设置定位监听
            mlocationClient?.setLocationListener(this)
            //设置为高精度定位模式
            mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //设置定位参数
            mlocationClient?.setLocationOption(mLocationOption)
            mlocationClient?.startLocation()
        }
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (mListener != null && amapLocation != null) {
            // An errorCode of 0 is the only case treated as a valid fix.
            if (amapLocation != null
                    && amapLocation.errorCode == 0) {
                mListener?.onLocationChanged(amapLocation)// 显示系统小蓝点
                // Stopping after the first good fix means later updates cannot open more
                // confirmation dialogs.
                mlocationClient?.stopLocation()
                // The address parts are joined with no separator, in order from province down to
                // street number.
                s = amapLocation.province + amapLocation.city + amapLocation.district +
                        amapLocation.street + amapLocation.streetNum
                initDialog(s)
            } else {
                // A failed fix is only logged. No dialog appears, and the client keeps running
                // until a good fix or deactivate.
                val errText = "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo
                Log.e("AmapErr", errText)
            }
        }
    }

    private fun initDialog(s: String) {
        // The dialog's click listener sends the sign-in, using the address held in s.
        DoorSignDialog.doorSignDialog(this, "当前所在位置", s, View.OnClickListener {
            post()
        })
    }

    private fun post() {
        val md5 = HttpUtil.setMD5("Master/Corder/visitOrder")
        dialog?.show()
        HttpUtil.putHead("sec", md5)
                .putKeyCode("access_token", access_token)
                .putKeyCode("orderId", orderId.toString())
                .putKeyCode("address", s)
                .AskHead("Master/Corder/visitOrder", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        Toast.makeText(this@DoorSignActivity, "服务器繁忙，请稍后再试~~", Toast.LENGTH_SHORT).show()
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        val body = Gson().fromJson(content, Code::class.java)
                        // Success closes this screen, so the previous list reloads in its
                        // onResume.
                        if (body.header.rspCode == 0) {
                            Toast.makeText(this@DoorSignActivity, "您已签到成功~~", Toast.LENGTH_SHORT).show()
                            finish()
                        } else if (body.header.rspCode == 1002) {
                            Toast.makeText(this@DoorSignActivity, body.header.rspMsg, Toast.LENGTH_SHORT).show()
                            LoginUtil.setLogin(false)
                            val intent = Intent(this@DoorSignActivity, LoginActivity::class.java)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            startActivity(intent)
                            finish()
                        } else {
                            // Any other code only shows the server message and leaves this screen
                            // open.
                            Toast.makeText(this@DoorSignActivity, body.header.rspMsg, Toast.LENGTH_SHORT).show()
                        }
                    }

                })

    }

}
