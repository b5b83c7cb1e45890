/*
 * Shows a map where the user sets a resident location, then uploads it together with address
 * fields passed in by the caller. onCreate ties the MapView to the activity lifecycle. init then
 * reads the intent extras and sets up the map, and initui starts a forward geocode of the passed
 * address and registers the activity as the map click, info window and geocode listener. A geocode
 * hit and a map tap both go through showmark, which replaces the single marker, records the
 * coordinates and starts a reverse geocode whose formatted address becomes the marker's info
 * window text. The button then sends everything through upDate.
 */
package com.elvevia.elvevia.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.google.gson.Gson
import com.elvevia.elvevia.AMapUtil
import com.elvevia.elvevia.R
import com.elvevia.elvevia.bean.Headers
import com.elvevia.elvevia.bean.IsChangeDate
import com.elvevia.elvevia.bean.Isok
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.util.ClickUtils

import org.greenrobot.eventbus.EventBus

/**
 * Acts as its own geocode, map click and info window callback, so every asynchronous result lands
 * on the fields below.
 */
class M : Activity(), GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener, AMap.InfoWindowAdapter {
    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    private var aMap: AMap? = null
    private var myLocationStyle: MyLocationStyle? = null

    private var markerOptions: MarkerOptions? = null
    /**
     * The marker currently on the map. showmark replaces it after clearing the map, so reverse
     * geocode results go to the latest one, and onDestroy dereferences it with !!.
     */
    private var marker: Marker? = null
    private var geocodeSearch: GeocodeSearch? = null

    /**
     * These are the coordinates upDate sends; they stay 0.0 until a geocode hit or a map tap sets
     * them.
     */
    private var latitude = 0.0
    private var longitude = 0.0

    /**
     * The pending forward geocode query; onGeocodeSearched compares its location name with area to
     * decide whether to retry.
     */
    private var query: GeocodeQuery? = null

    /**
     * The address parts come only from the intent in init and are sent unchanged by upDate;
     * choosing a point on the map changes only latitude and longitude.
     */
    private var province =""
    private var city=""
    private var area=""
    private var town=""
    private var detailAddress=""

    private var time=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        //获取地图控件引用
        val mapView = findViewById<MapView>(R.id.map_map)
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState)
        // Order matters: init creates aMap and geocodeSearch, which initui dereferences with !!.
        init()
        initui()
        listener()
    }

    private fun listener() {
        findViewById<Button>(R.id.map_bt).setOnClickListener {
            // upDate runs only when isFastDoubleClick returns true.
            if (ClickUtils().isFastDoubleClick()){
                upDate()
            }
        }
    }

    fun upDate(){
        // The sec header is an MD5 of the endpoint path, the same path passed to AskHead below.
        val httpUtil: HttpUtil = HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/complete_info"))
        val sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE)
        val access_token = sharedPreferences.getString("access_token", "")
        httpUtil.putKeyCode("access_token", access_token)
                .putKeyCode("guarantee_period",time)
                .putKeyCode("resident_province",province)
                .putKeyCode("resident_city",city)
                .putKeyCode("resident_area",area)
                .putKeyCode("resident_town",town)
                .putKeyCode("detail_address",detailAddress)
                .putKeyCode("lng",longitude.toString()+"")
                .putKeyCode("lat",latitude.toString()+"")
                .AskHead("m_api/User/complete_info", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        val headers = Gson().fromJson(content, Headers::class.java)
                        // Only code 0 counts as success; 100 and 401 show the server's message,
                        // and any other code does nothing.
                        when (headers.header.rspCode) {
                            0 -> {
                                Toast.makeText(this@M,"服务信息完善成功~",Toast.LENGTH_SHORT).show()
                                // Both events are posted with true before the activity finishes.
                                EventBus.getDefault().post(Isok(true))
                                EventBus.getDefault().post(IsChangeDate(true))
                                this@M.finish()
                            }
                            100 -> {
                                Toast.makeText(this@M,headers.header.rspMsg,Toast.LENGTH_SHORT).show()
                            }
                            401 -> {
                                Toast.makeText(this@M,headers.header.rspMsg,Toast.LENGTH_SHORT).show()
                            }

                        }
                    }

                    override fun Error(e: String?) {
                        Toast.makeText(this@M,"服务信息完善失败，请重试",Toast.LENGTH_SHORT).show()
                    }

                })
    }

    //初始化AMap
    fun init() {
        // Each extra fills the field it is assigned to; these values feed both the geocode query
        // in initui and the upload.
        province = intent.getStringExtra("p")
        city = intent.getStringExtra("c")
        area = intent.getStringExtra("a")
        town = intent.getStringExtra("t")
        detailAddress = intent.getStringExtra("x")
        time = intent.getStringExtra("time")

        // The null check keeps the map and its first marker from being created twice; anchor (1,
        // 1) puts the icon's bottom-right corner at the marker position.
        if (aMap == null) {
            aMap = findViewById<MapView>(R.id.map_map).getMap()
            marker = aMap!!.addMarker(MarkerOptions().anchor(1f, 1f)
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_BLUE)))
            //隐藏放大缩小
            val mUiSettings = aMap!!.uiSettings
            mUiSettings.isZoomControlsEnabled = false
        }
        // Forward and reverse geocode requests both go through this one GeocodeSearch.
        geocodeSearch = GeocodeSearch(this)
    }
    private fun initui(){
         // Searches the joined area, town and detail address within city; for example, parts "A",
         // "B" and "C" give the name "ABC".
         query = GeocodeQuery(area+town+detailAddress, city)
        geocodeSearch!!.getFromLocationNameAsyn(query)

        geocodeSearch!!.setOnGeocodeSearchListener(this)

        findViewById<ImageView>(R.id.action_left).setOnClickListener({ this@M.finish() })

        findViewById<TextView>(R.id.action_name).setText("地图")

        // One MarkerOptions is reused for every marker; showmark resets its icon and position each
        // time.
        markerOptions = MarkerOptions()
        aMap!!.setOnMapClickListener(this)
        aMap!!.setInfoWindowAdapter(this)

    }

    /**
     * The map calls this for the marker's info window; the whole window is this inflated view
     * showing the marker's snippet, while getInfoContents returns null.
     */
    override fun getInfoWindow(marker: Marker): View {
        val view = LayoutInflater.from(this).inflate(R.layout.popup_map, null)
        change(marker,view)

        return view
    }


    override fun getInfoContents(p0: Marker): View? {
        return null
    }

    fun change(marker: Marker,view: View){
        val textView = view.findViewById<TextView>(R.id.popu_map_tv)
        textView.setText(marker.getSnippet())
    }

    override fun onMapClick(latLng: LatLng) {
        showmark(latLng)
    }

    fun showmark(latLng: LatLng){
        // clear removes every marker, including the one added in init, so only one marker is shown
        // at a time.
        aMap!!.clear()
        latitude = latLng!!.latitude
        longitude = latLng!!.longitude

        markerOptions!!.icon(
                BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
        markerOptions!!.position(latLng)
        marker = aMap!!.addMarker(markerOptions)

        aMap!!.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
        // Reverse geocoding of the new point fills the marker's snippet later in
        // onRegeocodeSearched.
        getAddressByLatlng(latLng)
    }

    fun getAddressByLatlng(latLng: LatLng) {
        val latLonPoint = LatLonPoint(latLng.latitude, latLng.longitude)
        val query = RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP)// 第一个参数描述要进行反地理编码的点，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocodeSearch!!.getFromLocationAsyn(query)// 设置异步逆地理编码请求
    }

    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        // Any result code other than 1000, or a missing address, leaves the marker unchanged.
        if (rCode != 1000 || result?.regeocodeAddress == null) return
        val regeocodeAddress = result.regeocodeAddress
        val address = regeocodeAddress.formatAddress
        // The snippet carries the address that getInfoWindow displays; showInfoWindow opens the
        // window right away.
        marker!!.title = ""
        marker!!.snippet = address
        marker!!.showInfoWindow()
    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
        if (rCode == 1000) {
            if (result?.geocodeAddressList != null && result.geocodeAddressList.size > 0) {
                // Takes the first match. showmark places the marker and starts a reverse geocode,
                // then the camera zooms to level 18 on that point.
                val address = result.geocodeAddressList[0]
                val latLng = AMapUtil.convertToLatLng(address.latLonPoint)
                showmark(latLng)
                latitude=address.latLonPoint.latitude
                longitude=address.latLonPoint.longitude

                aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(address.latLonPoint), 18f))
                marker!!.position = AMapUtil.convertToLatLng(address.latLonPoint)
            } else if (query?.locationName != area) {
                query = GeocodeQuery(area, city)
                geocodeSearch!!.getFromLocationNameAsyn(query)
            }
        }
    }

    /**
     * Each lifecycle callback is forwarded to the MapView so the map follows the activity's state.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map_map).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map_map).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.map_map).onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        findViewById<MapView>(R.id.map_map).onDestroy()

        // The marker is destroyed after the MapView and before super.onDestroy.
        marker!!.destroy()
        super.onDestroy()
    }
}
