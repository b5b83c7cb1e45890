package com.elvevia.elvevia.module.httputil

import android.os.Handler
import android.os.Looper

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.io.IOException
import java.security.MessageDigest

/**
 * Form-post client of the backend. A chain starts with putHead (which begins a new request), adds
 * fields with putKeyCode and sends with AskHead; the listener is called on the main thread.
 */
object HttpUtil {
    /** Backend address; the system property "elvevia.base.url" overrides it. Ends with "/". */
    var baseUrl: String = System.getProperty("elvevia.base.url") ?: "http://127.0.0.1:8080/"
    /** The image upload host, the chat's upload and picture hosts and the chat socket: settings like baseUrl. */
    var uploadUrl: String = System.getProperty("elvevia.upload.url") ?: "http://127.0.0.1:8080/upload.php"
    var chatUploadUrl: String = System.getProperty("elvevia.chat.upload.url") ?: "http://127.0.0.1:8080/chat/upload.php"
    var chatPicHost: String = System.getProperty("elvevia.chat.pic.host") ?: "http://127.0.0.1:8080"
    var chatSocketUrl: String = System.getProperty("elvevia.chat.socket.url") ?: "ws://127.0.0.1:8282"
    private val client = OkHttpClient()
    private val handler = Handler(Looper.getMainLooper())
    private var heads = LinkedHashMap<String, String>()
    private var fields = LinkedHashMap<String, String>()

    /** Lower-case hex MD5 of s; sent as the "sec" header of the same path. */
    fun setMD5(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray())
        val builder = StringBuilder()
        for (b in digest) {
            builder.append(String.format("%02x", b))
        }
        return builder.toString()
    }

    fun putHead(key: String, value: String): HttpUtil {
        heads = LinkedHashMap()
        fields = LinkedHashMap()
        heads[key] = value
        return this
    }

    /** A null value is sent as "". */
    fun putKeyCode(key: String, value: String?): HttpUtil {
        fields[key] = value ?: ""
        return this
    }

    fun AskHead(path: String, listener: OnDataListener) {
        val body = FormBody.Builder()
        for ((key, value) in fields) {
            body.add(key, value)
        }
        val request = Request.Builder().url(baseUrl + path).post(body.build())
        for ((key, value) in heads) {
            request.header(key, value)
        }
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.post { listener.Error(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                val code = response.code()
                val content = response.body()?.string()
                handler.post {
                    if (code in 200..299) listener.Success(content) else listener.Error("HTTP $code")
                }
            }
        })
    }

    interface OnDataListener {
        fun Success(content: String?)
        fun Error(e: String?)
    }
}
