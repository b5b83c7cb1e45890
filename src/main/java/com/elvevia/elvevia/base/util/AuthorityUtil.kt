/*
 * Checks a set of runtime permissions for the given activity and reports success through the
 * listener when nothing needs asking. When a permission is still missing, it hands the whole set
 * to the system request dialog, and the outcome arrives in the activity's own permission callback.
 */
package com.elvevia.elvevia.base.util

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

class AuthorityUtil(val activity: Activity) {
    interface OnCheckPermission {
        fun Success()
        fun Error()
    }

    fun ApplyFor(permission: Array<String>, key: Int, listener: OnCheckPermission) {
        // If any permission needs a request, success is not reported here.
        var isCheck = false
        // Runtime permission checks begin at API 23. Below that, permissions are granted at
        // install, so success is reported directly.
        if (Build.VERSION.SDK_INT >= 23) {
            for (i in permission) {
                if (ContextCompat.checkSelfPermission(activity, i) != PackageManager.PERMISSION_GRANTED) {
                    isCheck = true
                }
            }
            if (isCheck) {
                // The full array is requested, including permissions that are already granted, and
                // key comes back as the request code in the activity's result callback.
                ActivityCompat.requestPermissions(activity, permission, key)
            } else {
                listener.Success()
            }
        } else {
            listener.Success()
        }
    }
}
