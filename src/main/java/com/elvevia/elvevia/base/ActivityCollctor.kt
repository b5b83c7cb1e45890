package com.elvevia.elvevia.base

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Keeps the created activities and the current one (weakly, so finished screens can be freed).
 */
object ActivityCollctor {
    private val activities = ArrayList<WeakReference<Activity>>()
    private var currentActivity: WeakReference<Activity>? = null

    fun addActivity(activity: Activity) {
        activities.add(WeakReference(activity))
    }

    fun setCurrentActivity(activity: Activity) {
        currentActivity = WeakReference(activity)
    }
}
