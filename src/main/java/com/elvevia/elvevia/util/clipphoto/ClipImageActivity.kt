package com.elvevia.elvevia.util.clipphoto

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import kotlinx.android.synthetic.main.clip_image_activity.*
import java.io.File
import java.io.FileOutputStream

/**
 * Crop screen: shows the centre square of the image at extra "ptph"; "确定" writes that square
 * as a JPEG to the cache folder and returns its path under "result_path". "取消" returns nothing.
 */
class ClipImageActivity : BaseActivity() {
    private var bitmap: Bitmap? = null

    override fun getLayout(): Int {
        return R.layout.clip_image_activity
    }

    override fun init() {
        val source = BitmapFactory.decodeFile(intent.getStringExtra("ptph"))
        if (source == null) {
            showToast("图片读取失败~")
            finish()
            return
        }
        val size = Math.min(source.width, source.height)
        bitmap = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        clip_image_view.setImageBitmap(bitmap)
    }

    override fun setListener() {
        clip_image_cancel.setOnClickListener { finish() }
        clip_image_ok.setOnClickListener {
            val file = File(cacheDir, "clip_" + (intent.getStringExtra("name") ?: "head") + ".jpg")
            FileOutputStream(file).use { bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(Activity.RESULT_OK, Intent().putExtra("result_path", file.absolutePath))
            finish()
        }
    }
}
