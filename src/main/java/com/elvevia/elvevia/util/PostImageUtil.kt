/*
 * Compresses an image on a background thread, checks that it stays under 2 MB, then posts it as a
 * multipart form to HttpUtil.uploadUrl with the auth, w and h values from the ImageService and a
 * watermark flag. It parses the JSON reply into Imagess. Every outcome goes back to the same
 * ImageService through a toast, getImageListSucc or getImageListFail. Results produced on
 * background threads are switched to the main thread with uiThread first.
 */
package com.elvevia.elvevia.util

import com.elvevia.elvevia.module.httputil.HttpUtil
import android.app.Activity
import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import com.elvevia.elvevia.bean.Imagess
import com.elvevia.elvevia.module.GlideCircle.ImageService
import id.zelory.compressor.Compressor
import java.io.File
import java.io.FileInputStream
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

class PostImageUtil constructor(val info: ImageService) {

    var filedate: File?=null

    /**
     * is_watermark is sent as its decimal string. A null file calls getImageListFail at once on
     * the caller's thread and starts no background work.
     */
    fun image(file: File?, context: Activity, is_watermark:Int) {

        if (file!=null){
            doAsync {
                val client = OkHttpClient()
                var filedate: File? = null
                try {
                    // If compression throws, a toast is shown and the lambda returns early, so no
                    // request is made.
                    filedate = Compressor(context).compressToFile(file.absoluteFile)
                }catch (e:Exception){
                    uiThread {
                        info.ShowToast("图片错误或损坏~请退出添加商品页面或重试~~")
                    }
                    return@doAsync
                }
                val uri =  Uri.fromFile(filedate)
                val fileTemp = BitmapToByte.uri2File(uri,context)

                // The limit is 1024 * 1024 * 2 = 2,097,152 bytes, and available() on a fresh file
                // stream is read as the byte count. A larger file only gets a toast and is not
                // sent.
                if (FileInputStream(fileTemp).use { it.available() }> 1024 * 1024 * 2){
                    uiThread {
                        info.ShowToast("请上传小于2M图片~")
                    }
                }else{
                    var requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                    if (filedate != null) {
                        // The form always carries the parts file, auth, w, h and is_watermark, in
                        // that order.
                        val body = RequestBody.create(MediaType.parse("image/*"), filedate)
                        requestBody.addFormDataPart("file", filedate!!.name, body)
                        requestBody.addFormDataPart("auth",info.getAuth())
                        requestBody.addFormDataPart("w",info.getW())
                        requestBody.addFormDataPart("h",info.getH())
						requestBody.addFormDataPart("is_watermark",is_watermark.toString())
                        val request = Request.Builder().url(HttpUtil.uploadUrl).post(requestBody.build()).tag(this).build()
                        // A new client is built for each call. enqueue runs the callbacks on
                        // OkHttp's own thread, which is why each callback posts through uiThread.
                        client.newBuilder().build().newCall(request).enqueue(object : Callback {
                            override fun onFailure(call: Call?, e: IOException?) {
                                uiThread {
                                    info.getImageListFail(e.toString())
                                }
                            }
                            override fun onResponse(call: Call?, response: Response?) {
                                // The body can be read only once, so it is stored in str before
                                // both the log and the Gson parse. A rspCode of 0 passes
                                // image.body to getImageListSucc. Any other code shows rspMsg as a
                                // toast.
                                var str = response!!.body()!!.string()
                                Log.e("strsssssss",str)
                                val image = Gson().fromJson(str, Imagess::class.java)
                                if (image.header.rspCode==0){
                                    uiThread {
                                        info.getImageListSucc(image.body)
                                    }
                                }else{
                                    uiThread {
                                        info.ShowToast(image.header.rspMsg)
                                    }
                                }

                            }
                        })
                    }else
                        uiThread {
                            info.getImageListFail("上传图片有异常,请重新申请~")
                        }

                }

            }
        }else{
            info.getImageListFail("上传图片有异常,请重新申请~")
        }

    }
}
