/*
 * Runs one HTTP request off the calling thread once start() is called. The request carries an MD5
 * "sec" header made from uri and an idname/_id key pair. On success the response text goes as
 * Message.obj to the given handler. On failure a toast is shown.
 */
package com.elvevia.elvevia.service

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Toast
import com.elvevia.elvevia.module.httputil.HttpUtil

class GetcityThread(context: Context, hand: Handler, idname: String, _id: String, uri: String) : Thread() {
    private var context: Context? = context
    private var hand: Handler? = hand
    /**
     * Obtained once, when the thread is built, and filled in later by the success callback.
     */
    private var message: Message? = hand.obtainMessage()
    private var idname: String? = idname
    private var _id: String? = _id
    private var uri: String? = uri

    override fun run() {
        super.run()
        getdate()
    }

        fun getdate() {
        HttpUtil.putHead("sec", HttpUtil.setMD5(uri!!)).putKeyCode(idname!!, _id!!).AskHead(uri!!, object : HttpUtil.OnDataListener {
                override fun Success(content: String?) {
                    // A null response becomes the string "null" rather than failing.
                    val json = content.toString()

                    message!!.obj = json

                    hand!!.sendMessage(message)
                    Log.e("获取到的地区",json)

                }

            override fun Error(e: String?) {

                Toast.makeText(context,"服务器连接失败~",Toast.LENGTH_SHORT).show()
            }
        })

    }
}
