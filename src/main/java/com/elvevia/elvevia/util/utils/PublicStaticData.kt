package com.elvevia.elvevia.util.utils

import android.content.SharedPreferences

object PublicStaticData {
    /**
     * Set by App.onCreate to the "UpdateDemo_App" preferences.
     */
    lateinit var mySharedPreferences: SharedPreferences
}
