/*
 * Turns an image Uri into a File by looking up its file path in the MediaStore DATA column. If the
 * lookup gives nothing, it uses the Uri's own path instead.
 */
package com.elvevia.elvevia.base.util

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore

import java.io.File

object  BitmapToByte{
    fun uri2File(uri:Uri,context:Activity):File{
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val actualimagecursor = context.managedQuery(uri, proj, null, null, null)
        val img_path: String
        if (actualimagecursor == null)
            img_path = uri.path
        else
        {
            val actual_image_column_index = actualimagecursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            // A null cursor, an empty cursor or a null column value all fall back to uri.path, so
            // the returned File may point at a path that does not exist.
            img_path = (if (actualimagecursor.moveToFirst()) actualimagecursor
                    .getString(actual_image_column_index) else null) ?: uri.path
        }
        return File(img_path)
    }
}
