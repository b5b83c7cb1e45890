/*
 * Resolves an image Uri to a File by reading the MediaStore DATA column through
 * Activity.managedQuery. It falls back to uri.path when there is no cursor, no first row, or a
 * null column value.
 */
package com.elvevia.elvevia.util

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore

import java.io.File

object BitmapToByte {

    fun uri2File(uri: Uri, context: Activity): File {
        var img_path: String
        val proj = arrayOf<String>(MediaStore.Images.Media.DATA)
        val actualimagecursor = context.managedQuery(uri, proj, null, null, null)
        if (actualimagecursor==null){
            img_path = uri.path;
        }
        else{
            val actual_image_column_index = actualimagecursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // getColumnIndexOrThrow throws if the cursor lacks the DATA column. An empty cursor
            // falls through to uri.path.
            img_path = (if (actualimagecursor.moveToFirst()) actualimagecursor
                    .getString(actual_image_column_index) else null) ?: uri.path;
        }
        return File(img_path)
    }
}
