/*
 * Shows a full-screen image from the "img" string extra, loaded by Glide, and closes on any touch.
 */
package com.elvevia.elvevia.base.activity.main.Imageshower

import android.view.MotionEvent

import com.bumptech.glide.Glide
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R

import kotlinx.android.synthetic.main.imageshower.*

class ImageShower:BaseActivity() {
    override fun getLayout(): Int {
     return R.layout.imageshower
    }

    override fun init() {
      var img=intent.getStringExtra("img")
        Glide.with(this)
            .load(img)
                .into(image_shower)
    }

    override fun setListener() {

    }
    // Every touch event, including the first ACTION_DOWN, finishes the activity and is reported as
    // consumed.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        finish()
        return true
    }
}
