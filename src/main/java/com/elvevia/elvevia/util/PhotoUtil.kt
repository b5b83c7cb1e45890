package com.elvevia.elvevia.util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object PhotoUtil {

    /**
     * The bitmap as PNG bytes; with recycle true the bitmap is recycled afterwards and can no
     * longer be drawn or compressed.
     */
    fun bitmapBytes(bitmap: Bitmap, recycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (recycle) {
            bitmap.recycle()
        }
        val result = output.toByteArray()
        output.close()
        return result
    }
}
