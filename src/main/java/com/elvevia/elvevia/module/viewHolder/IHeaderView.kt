/*
 * Contract for a view that accepts a bitmap for its header.
 */
package com.elvevia.elvevia.module.viewHolder

import android.graphics.Bitmap

interface IHeaderView {
    fun setHeaderBitmap(bitmap: Bitmap)
}
