/*
 * Small static helpers, callable from Java through @JvmStatic: copying text to the clipboard,
 * fetching a bitmap over HTTP, saving a bitmap to the media store, and opening an image dialog
 * through MyUtil.
 */
package com.elvevia.elvevia.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.widget.Toast
import java.net.HttpURLConnection
import java.net.URL

object MyUtils {

    //复制到剪贴板
    @JvmStatic
    fun copyToClipboard(context: Context, text: String) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is "text"; a short toast then confirms the copy.
        manager.setPrimaryClip(ClipData.newPlainText("text", text))
        Toast.makeText(context, "复制成功~", Toast.LENGTH_SHORT).show()
    }

    /**
     * Downloads url and decodes it; null when the download or the decoding fails. Blocks, so it
     * must run off the main thread.
     */
    @JvmStatic
    fun returnBitMap(url: String): Bitmap? {
        return try {
            // The cast holds for http and https URLs; any other scheme throws, and the catch turns
            // that into null.
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.doInput = true
            conn.connect()
            val input = conn.inputStream
            val bitmap = BitmapFactory.decodeStream(input)
            input.close()
            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    //保存图片到相册
    @JvmStatic
    fun saveImageToGallery(context: Context, bmp: Bitmap) {
        // insertImage returns the new entry's URI as a string, or null when the insert fails; the
        // title is "elvevia_" followed by System.currentTimeMillis().
        val uri = MediaStore.Images.Media.insertImage(
            context.contentResolver, bmp, "elvevia_" + System.currentTimeMillis(), null
        )
        if (uri == null) {
            Toast.makeText(context, "照片保存失败~", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "照片已保存到相册~", Toast.LENGTH_SHORT).show()
        }
    }

    //查看大图
    @JvmStatic
    fun showImageDialog(activity: Activity, url: String) {
        // Delegates to MyUtil.showImageDialog with the same arguments.
        MyUtil.showImageDialog(activity, url)
    }
}
