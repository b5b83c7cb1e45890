package com.elvevia.elvevia.module.GlideCircle

import android.app.Activity
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.lzy.imagepicker.loader.ImageLoader

/**
 * ImagePicker's loader: Glide loads the picked image's local path (or a URL) into the view.
 */
class GlideImageLoader : ImageLoader {
    override fun displayImage(activity: Activity?, path: String?, imageView: ImageView?, width: Int, height: Int) {
        Glide.with(activity).load(path).into(imageView)
    }
}
