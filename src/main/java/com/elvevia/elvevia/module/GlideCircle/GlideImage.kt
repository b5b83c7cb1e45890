/*
 * Adapts the banner library's ImageLoader to Glide, so each banner slide loads its path into the
 * given ImageView through Glide.
 */
package com.elvevia.elvevia.module.GlideCircle

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

class GlideImage : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        Glide.with(context).load(path).into(imageView)
    }
}
