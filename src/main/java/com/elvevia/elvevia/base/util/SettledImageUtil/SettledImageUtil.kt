/*
 * Uploads the image behind a Uri and reports the result through the ImageService passed in. On a
 * background thread the Uri becomes a file, is compressed and is posted as a multipart form.
 * OkHttp then answers on its own thread, and each outcome is posted back to the UI thread.
 * Transport failures and server responses call hide() first, then one of getImageListFail,
 * getImageListSucc or ShowToast.
 */
package com.elvevia.elvevia.base.util.SettledImageUtil

import android.app.Activity
import android.net.Uri
import com.google.gson.Gson
import com.elvevia.elvevia.base.bean.images
import com.elvevia.elvevia.base.module.dome.ImageService
import com.elvevia.elvevia.base.util.BitmapToByte
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import id.zelory.compressor.Compressor
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SettledImageUtil(val info: ImageService) {
    fun image(url: Uri?, context: Activity) {
        // This handler catches exceptions thrown inside the async block, such as a null url or a
        // failed compression. It reports them as a failure and hides the progress state.
        doAsync({ e ->
            context.runOnUiThread {
                info.getImageListFail(e.toString())
                info.hide()
            }
        }) {
            // File对象
            val file = BitmapToByte.uri2File(url!!, context)
            // Compressor writes a smaller copy of the file, and that copy is what gets uploaded.
            val compressedImageFile = Compressor(context).compressToFile(file)
            //上传的文件类型建立 MediaType.parse()里面是上传的文件类型
            val fileBody = RequestBody.create(MediaType.parse("image/jpg"), compressedImageFile)
            val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", "head_image", fileBody)
                .build()
            val request = Request.Builder()
                .url("https://api.shop.example/Customer/cuploadpic/uploadpic")
                .addHeader("sec", HttpUtil.setMD5("Customer/cuploadpic/uploadpic"))
                .post(requestBody)
                .build()
            val httpBuilder = OkHttpClient.Builder()
            //创建httpClient对象
            val okHttpClient = httpBuilder.build()

            //发送post请求并获得响应
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    uiThread {
                        info.getImageListFail(e.toString())
                        info.hide()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // hide() is called before the body is parsed, so the loading state ends
                    // whether the upload succeeded or not.
                    uiThread { info.hide() }
                    val body = response.body()
                    val htmlStr = body!!.string() //返回json字符串转换
                    val image = Gson().fromJson(htmlStr, images::class.java)
                    // An rspCode of 0 means success and passes imgPath on. Any other code shows
                    // rspMsg as a toast.
                    if (image.header.rspCode == 0) {
                        uiThread {
                            info.getImageListSucc(image.body.imgPath)
                        }
                    } else {
                        uiThread {
                            info.ShowToast(image.header.rspMsg)
                        }
                    }


                }

            })


        }

    }
}
