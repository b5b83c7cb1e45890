/*
 * Shows one image from a URI string passed in the "array" extra and closes when the image is
 * tapped.
 */
package com.elvevia.elvevia.activity

import android.net.Uri
import android.provider.MediaStore

import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.util.ClickUtils
import kotlinx.android.synthetic.main.look_image.*

class LookImageActivity : BaseActivity() {
    override fun getLayout() = R.layout.look_image

    private val clickutil = ClickUtils()
    override fun init() {
        Steep()
        val image = intent.getStringExtra("array")
        val uri = Uri.parse(image)
        // The whole bitmap is decoded synchronously in init through the ContentResolver before the
        // view displays it.
        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
        look_image.setImageBitmap(bitmap)
    }

    override fun setListener() {
        look_image.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                finish()
            }
        }
    }
}
