/*
 * Wraps Android runtime permission requests for either an Activity or a Fragment host. ApplyFor
 * calls listener.Success immediately when the device is below API 23 or every permission is
 * already granted. Otherwise it asks the system through the host that type selects, and the answer
 * goes to that host's permission result callback under the given key. Error is never called here.
 */
package com.elvevia.elvevia.util

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

class AuthorityUtil{
    private var activity: Activity? = null
    private var type = 0//1是activity 2是fragment
    private var fragment: Fragment? = null

    constructor(activity: Activity){
        this.activity = activity
        this.type = 1
    }

    /**
     * The activity is still needed here because permission checks always use it, even for a
     * fragment host.
     */
    constructor(activity: Activity, fragment: Fragment){
        this.activity = activity
        this.fragment = fragment
        this.type = 2
    }

    interface OnCheckPermission{
        fun Success()
        fun Error()
    }

    fun ApplyFor(permission:Array<String>, key:Int, listener: OnCheckPermission){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var PermissionFalse = 0
            for (i in permission.indices) {
                if (ContextCompat.checkSelfPermission(activity!!, permission[i])
                        != PackageManager.PERMISSION_GRANTED){// 是否拥有权限
                    PermissionFalse++
                }
            }
            // A single missing permission causes the whole array to be requested, including ones
            // already granted.
            if (PermissionFalse>0){
                if (type==1){
                    ActivityCompat.requestPermissions(activity!!, permission, key)
                }else{
                    fragment!!.requestPermissions(permission,key)
                }
            }else{
                listener.Success()
            }
        }else{
            listener.Success()
        }
    }
}
