/*
 * Keeps one WebSocket connection to HttpUtil.chatSocketUrl open while the service runs, and
 * bridges it to EventBus. Each start command closes any earlier client, connects a new one and
 * blocks until the handshake ends. On open it sends login and then join, using the id and token
 * from the intent. A timer then sends a heartbeat every 25 seconds. Server replies of type 0 are
 * posted as ServiceResultBean. Any ClentMessageBean posted on EventBus goes to the server.
 * EventBus registration lasts from onCreate to onDestroy.
 */
package com.elvevia.elvevia.service

import com.elvevia.elvevia.module.httputil.HttpUtil
import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.google.gson.Gson
import com.elvevia.elvevia.bean.ClentMessageBean
import com.elvevia.elvevia.bean.FinishServiceBean
import com.elvevia.elvevia.bean.ServiceHead
import com.elvevia.elvevia.bean.ServiceResultBean
import java.net.URI
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.handshake.ServerHandshake

/**
 * 时时接受服务器的数据和
 *  向服务器传数据
 */
class ClintService : Service() {


    /**
     * Replaced on every start command, and read by the heartbeat timer thread and the EventBus
     * handler.
     */
    private var client: WebSocketClient? = null
    /**
     * Taken from the latest start intent, or 0 when the extra is missing. onOpen reads it when
     * building the login and join messages.
     */
    private var id = 0
    private var mTimer: Timer? = null //心跳

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
    }

    @SuppressLint("HandlerLeak")
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        id = intent.getIntExtra("id", 0)
        val accessToken = intent.getStringExtra("access_token")


        try {
            // The field is cleared before the old client is closed. When that client's onClose
            // runs, it no longer equals the field, so it does not post FinishServiceBean.
            client?.let { old -> client = null; old.close() }
            /**
             * webcoket长连接
             */
            client = object : WebSocketClient(URI(HttpUtil.chatSocketUrl), Draft_6455()) {
                override fun onOpen(handshakedata: ServerHandshake) {
                    Log.e("连接到服务器", "连接到服务器")
                    /**
                     * 先发送login再发送join
                     */
                    client!!.send(
                        Gson().toJson(
                            ClentMessageBean(
                                "login",
                                "",
                                "2",
                                id.toString(),
                                accessToken
                            )
                        )
                    )
                    client!!.send(
                        Gson().toJson(
                            ClentMessageBean(
                                "join", "",
                                "2",
                                id.toString(),
                                accessToken
                            )
                        )
                    )

                }

                override fun onMessage(message: String) {
                    Log.e("服务器返回数据", message)
                    // Only the first component of the parsed head is used, and it picks the
                    // handling below.
                    val (type) = Gson().fromJson(message, ServiceHead::class.java)
                    if (type == 10) {
                        //登录成功
                        Log.e("连接服务器", "登录成功")
                    }
                    if (type == 11) {
                        //加入成功
                        Log.e("连接服务器", "加入成功")
                    }
                    // Types 10 and 11 are only logged, and 12 is logged as a disconnect. Type 0
                    // parses the whole message again as ServiceResultBean for subscribers. Any
                    // other type is ignored.
                    if (type == 12) {
                        //服务器断开
                        Log.e("服务器", "服务器断开")
                    } else if (type == 0) {
                        //返回数据
                        val bean = Gson().fromJson(message, ServiceResultBean::class.java)
                        EventBus.getDefault().post(bean)
                    }

                }

                override fun onClose(code: Int, reason: String, remote: Boolean) {
                    // Only the client that is current reports a finish, so a replaced client
                    // closing quietly has no effect on listeners.
                    if (this === client) EventBus.getDefault().post(FinishServiceBean(true))
                    Log.e("服务器关闭", "服务器关闭")
                }

                override fun onError(ex: Exception) {
                    Log.e("服务器报错", "服务器报错")
                    ex.printStackTrace()
                }
            }

            // The wait happens on the thread that called onStartCommand. A bad URI or a failed
            // connect is printed, and the heartbeat is still scheduled.
            client!!.connectBlocking() //连接服务器
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The previous timer is cancelled so repeated starts do not stack up several heartbeats.
        mTimer?.cancel()
        mTimer = Timer()
        /*****心跳  */
        mTimer!!.schedule(object : TimerTask() {
            override fun run() {
                try {
                    client!!.send("this,is,heartbeat") //心跳

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }, 0, (25 * 1000).toLong())

        // If the system kills the service, it restarts it with the last intent again, so the id
        // and token are read once more.
        return Service.START_REDELIVER_INTENT
    }


    /**
     * MAIN mode runs the send on the main thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: ClentMessageBean) {
        val json = Gson().toJson(message)
        Log.e("我发送的内容", json)
        client!!.send(json)//发送
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled before the socket closes, so no heartbeat is sent on a closing
        // client.
        mTimer?.cancel()
        client!!.close()
        EventBus.getDefault().unregister(this)
    }
}
