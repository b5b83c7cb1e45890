/*
 * Compresses a picked image and uploads it as multipart form data, reporting results to an
 * ImageService. The work starts on an Anko background thread, which compresses the file, builds
 * the request and enqueues an asynchronous OkHttp call. Every call to info is posted to the main
 * thread with uiThread.
 */
package com.elvevia.elvevia.base.module.dome

import android.app.Activity

import com.lzy.imagepicker.bean.ImageItem
import com.elvevia.elvevia.base.bean.images
import com.elvevia.elvevia.base.util.httputil.HttpUtil

import id.zelory.compressor.Compressor

import java.io.File
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import com.google.gson.Gson

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PostImageUtil(val info: ImageService){
    /**
     * The caller is expected to show progress, because hide runs on compression failure, on
     * network failure and whenever a response arrives.
     */
    fun image(url: ImageItem,context: Activity) {
        doAsync {
            val file = File(url.path)
            // On any compression exception the failure is reported on the UI thread, and
            // return@doAsync ends the block so no request is sent.
            val compressedImageFile = try {
                Compressor(context).compressToFile(file)
            } catch (e: Exception) {
                uiThread {
                    info.getImageListFail(e.toString())
                    info.hide()
                }
                return@doAsync
            }
        val fileBody = RequestBody.create(
            MediaType.parse("image/jpg"),
            compressedImageFile
        )
            var requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fileData", "head_image", fileBody)
                .build()
            val request = Request.Builder().url("https://api.shop.example/Customer/cuploadpic/uploadpic")
                .addHeader("sec", HttpUtil.setMD5("Customer/cuploadpic/uploadpic"))
                .post(requestBody)
                .build()
            val okHttpClient = OkHttpClient.Builder()
            val build = okHttpClient.build()
            // enqueue runs the callback on OkHttp's own thread, and uiThread from the enclosing
            // doAsync context still posts to the main thread.
            build.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    uiThread { info.hide() }
                    // The body is read off the main thread. An rspCode of 0 passes imgPath to
                    // getImageListSucc, and any other code shows rspMsg as a toast.
                    val htmlStr = response.body()!!.string()
                    val image = Gson().fromJson(htmlStr, images::class.java)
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
                // Only transport failures arrive here, because HTTP error statuses that have a
                // body still reach onResponse.
                override fun onFailure(call: Call, e: IOException) {
                    uiThread {
                        info.getImageListFail(e.toString())
                        info.hide()
                    }
                }
            })
        }

    }

}
