/*
 * Declares callbacks for showing a toast, three string getters, and the success or failure of an
 * image-list request.
 */
package com.elvevia.elvevia.module.GlideCircle

import com.elvevia.elvevia.bean.Imagess

interface ImageService {
      fun ShowToast(text:String)
      fun getAuth():String
      fun getW():String
      fun getH():String
      fun getImageListSucc(url:Imagess.Body)
      fun getImageListFail(e:String)


}
