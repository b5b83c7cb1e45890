/*
 * Callbacks through which PostImageUtil reports upload results and drives progress and toasts.
 */
package com.elvevia.elvevia.base.module.dome

interface ImageService {
    fun getImageListFail(str:String)
    fun getImageListSucc(url:String)
    fun show()
    fun hide()
    fun ShowToast(str: String)
}
