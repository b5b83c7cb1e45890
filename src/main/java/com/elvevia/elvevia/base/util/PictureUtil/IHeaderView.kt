/*
 * Declares a callback that receives a Bitmap for a header view.
 */
package com.elvevia.elvevia.base.util.PictureUtil

import android.graphics.Bitmap

interface IHeaderView {
    fun setHeaderBitmap(bitmap: Bitmap)
}
