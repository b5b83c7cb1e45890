/*
 * Compresses each local image path in the list, checks the compressed size and uploads it with
 * OkHttp as a multipart form carrying the auth, w and h fields. Results reach the caller only
 * through the Handler: arg1 = 1 with the collected ImageEntity list once every photo is stored,
 * arg1 = 0 with a user-facing text otherwise. run only starts the uploads. Responses arrive later
 * on OkHttp threads, so the shared result list is locked while it is updated.
 */
package com.elvevia.elvevia.service

import com.elvevia.elvevia.module.httputil.HttpUtil
import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.Log

import com.google.gson.Gson
import com.elvevia.elvevia.bean.ImageEntity
import com.elvevia.elvevia.bean.PhotoBean
import com.elvevia.elvevia.util.BitmapToByte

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

class PostPhotoThread(photolist:List<String>, handler:Handler,auth:String,
                      w:String,h:String,context: Activity):Thread(){
    private var photolist:List<String>? = null
    private var handler:Handler? = null
    private var sum = 0
    private var next = 1
    private var auth:String? = null
    private var w = ""
    private var h = ""
    /**
     * Filled by the upload callbacks in response order, not in photo order.
     */
    private var list = ArrayList<ImageEntity>()
    private var context:Activity? = null

    init {
        this.photolist = photolist
        this.handler = handler
        this.auth = auth
        this.w = w
        this.h = h
        this.context = context
    }

    override fun run() {
        super.run()
        var client = OkHttpClient()
        // A compression failure sends an error and moves on to the next path, because
        // return@forEach only ends this path's lambda.
        photolist!!.forEach { url ->
            var Screen: File? = null
            try {
                Screen = Compressor(context).compressToFile(File(url))
            } catch (e: IOException) {
                val msg = Message()
                msg.arg1 = 0
                msg.obj = "图片异常,请重新上传~"
                handler!!.sendMessage(msg)
                e.printStackTrace()
                return@forEach
            }


            // The size is read from the file that uri2File resolves from the compressed file's
            // Uri, using available() on a stream that is closed right after.
            val size = FileInputStream(BitmapToByte.uri2File(Uri.fromFile(Screen), context!!)).use { it.available() }
            // only images up to 2 MB are uploaded
            if (size <= 2 * 1024 * 1024) {
                val requestBody = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                Screen?.let {
                    if (it.exists()) {
                        val fileBody = RequestBody.create(MediaType.parse("image/*"), it)
                        requestBody.addFormDataPart("file", it.name, fileBody)
                        requestBody.addFormDataPart("auth", auth!!)
                        requestBody.addFormDataPart("w", w!!)
                        requestBody.addFormDataPart("h", h!!)
                        val request = Request.Builder()
                                .url(HttpUtil.chatUploadUrl)
                                .post(requestBody.build())
                                .tag("tag")
                                .build()


                        // newBuilder shares the original client's connection pool and dispatcher.
                        val call = client.newBuilder()
                                .build().newCall(request)
                        // enqueue returns at once, so the loop starts all uploads without waiting,
                        // and these callbacks run on OkHttp worker threads.
                        call.enqueue(object : Callback {
                            override fun onFailure(call: Call?, e: IOException?) {
                                val fail = Message()
                                fail.arg1 = 0
                                fail.obj = "上传图片失败~请重新上传~"
                                handler!!.sendMessage(fail)
                            }

                            override fun onResponse(call: Call?, response: Response?) {
                                val json = response!!.body()!!.string()
                                Log.e("上传照片返回数据：", json)
                                val photoBean = Gson().fromJson(json, PhotoBean::class.java)
                                // Only rspCode 0 counts as a stored photo. Any other code forwards
                                // the server's rspMsg.
                                if (photoBean.header.rspCode == 0) {
                                    val entity = ImageEntity(photoBean.body.url, photoBean.body.thumb)
                                    // Adding and comparing under one lock lets exactly one
                                    // callback see the count reach the photo count. With 3 photos,
                                    // the third successful response makes size 3 and sends
                                    // success. If any photo is skipped or fails, the count never
                                    // reaches 3 and no success message is sent.
                                    val done = synchronized(list) { list.add(entity); list.size == photolist!!.size }
                                    if (done){
                                        val success = Message()
                                        success.arg1=1
                                        // The message carries the shared list object itself.
                                        success.obj =list
                                        handler!!.sendMessage(success)
                                    }
                                } else {
                                    val error = Message()
                                    error.arg1 = 0
                                    error.obj = photoBean.header.rspMsg
                                    handler!!.sendMessage(error)
                                }
                            }

                        })
                    }
                }

            } else {
                val error = Message()
                error.arg1=0
                error.obj = "请上传小于2M图片~"
                handler!!.sendMessage(error)
                // This leaves run entirely, so later paths are never compressed or uploaded.
                // Uploads already enqueued still finish and report.
                return
            }
        }
    }

}
