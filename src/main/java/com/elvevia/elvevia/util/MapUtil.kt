/*
 * Each open method builds its map app's route URI from the same seven arguments and passes it to
 * open, which limits the view intent to that app's package. Whether an app is installed is checked
 * separately through isInstalled.
 */
package com.elvevia.elvevia.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.elvevia.elvevia.App

/**
 * Checks for the three map apps and starts their route planning. A start point of 0.0, 0.0 means
 * the current position, so its coordinates are left out of the request.
 */
object MapUtil {
    private const val GAODE = "com.autonavi.minimap"
    private const val BAIDU = "com.baidu.BaiduMap"
    private const val TENCENT = "com.tencent.map"

    fun isGdMapInstalled(): Boolean = isInstalled(GAODE)

    fun isBaiduMapInstalled(): Boolean = isInstalled(BAIDU)

    fun isTencentMapInstalled(): Boolean = isInstalled(TENCENT)

    /**
     * Needs App.context to be set; a missing package ends in the catch and gives false.
     */
    private fun isInstalled(packageName: String): Boolean {
        return try {
            App.context!!.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun openGaoDeNavi(activity: Activity, slat: Double, slon: Double, sname: String, dlat: Double, dlon: Double, dname: String) {
        // With slat = 0.0 and slon = 0.0, start is empty and only sname is sent; otherwise, e.g.
        // slat 30.5 and slon 114.3 add "&slat=30.5&slon=114.3".
        val start = if (slat == 0.0 && slon == 0.0) "" else "&slat=$slat&slon=$slon"
        val uri = "amapuri://route/plan/?sourceApplication=" + activity.packageName +
                start + "&sname=" + Uri.encode(sname) + "&dlat=" + dlat + "&dlon=" + dlon +
                "&dname=" + Uri.encode(dname) + "&dev=0&t=0"
        open(activity, uri, GAODE)
    }

    fun openBaiDuNavi(activity: Activity, slat: Double, slon: Double, sname: String, dlat: Double, dlon: Double, dname: String) {
        // Place names are URI-encoded so that characters such as "|" or "&" in a name cannot split
        // the parameters; coordinates go in as plain Double text.
        val origin = if (slat == 0.0 && slon == 0.0) "" else "origin=name:" + Uri.encode(sname) + "|latlng:$slat,$slon&"
        // coord_type=gcj02 declares which coordinate system both latitude/longitude pairs use.
        val uri = "baidumap://map/direction?" + origin + "destination=name:" + Uri.encode(dname) +
                "|latlng:$dlat,$dlon&coord_type=gcj02&mode=driving&src=" + activity.packageName
        open(activity, uri, BAIDU)
    }

    fun openTencentMap(activity: Activity, slat: Double, slon: Double, sname: String, dlat: Double, dlon: Double, dname: String) {
        val from = if (slat == 0.0 && slon == 0.0) "" else "&from=" + Uri.encode(sname) + "&fromcoord=$slat,$slon"
        val uri = "qqmap://map/routeplan?type=drive" + from + "&to=" + Uri.encode(dname) +
                "&tocoord=$dlat,$dlon&referer=" + activity.packageName
        open(activity, uri, TENCENT)
    }

    /**
     * startActivity throws ActivityNotFoundException when the package is absent or does not handle
     * the URI, so check the matching is*Installed method first.
     */
    private fun open(activity: Activity, uri: String, packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.setPackage(packageName)
        activity.startActivity(intent)
    }
}
