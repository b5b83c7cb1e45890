/*
 * Sets up the chat SDK configuration from the stored login data, then loads question categories
 * from the server into a grid, and opens a category screen or the chat screen on tap. getLayout
 * runs the configuration step, which also loads the "login" preferences that getMessage later
 * reads for its access token. Fetched categories go into the shared list, which backs both the
 * grid adapter and the item click lookup by position.
 */
package com.elvevia.elvevia.fragment

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.google.gson.Gson
import com.v5kf.client.lib.V5ClientAgent
import com.v5kf.client.lib.V5ClientConfig
import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.LoginActivity
import com.elvevia.elvevia.activity.ProblemActivity
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.bean.Me
import com.elvevia.elvevia.bean.Secretary
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.MyGridView
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONException
import org.json.JSONObject

class NewesFragment : BaseFragment() {

    /**
     * Backing data for the grid, and the item click handler indexes into this same list, so grid
     * positions and list positions must match.
     */
    val list = ArrayList<Secretary.Body>()
    /**
     * Created only on the first successful category response, and later responses reuse it.
     */
    var adapter: HomeBaseAdapter<Secretary.Body>? = null
    private var perference: SharedPreferences? = null
    override fun getLayout(): Int {
        // Runs before the layout id is returned, so the preferences field is set as a side effect
        // of getLayout.
        getClientConfig()
        return R.layout.newes_fragment
    }

    private fun getClientConfig() {
        var phone: String? = null
        perference = context!!.getSharedPreferences("login", Context.MODE_PRIVATE)
        // Falls back to an empty string when no token is stored, and the !! throws only if
        // perference itself is null.
        var access_token = perference?.getString("access_token", "")!!
        phone = perference?.getString("phone", "")
        var vatar: String? = ""
        // The "sec" header carries an MD5 of the same endpoint path that is requested, the same
        // pattern getMessage uses.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userIndex"))
                .putKeyCode("access_token", access_token)
                .AskHead("m_api/User/userIndex", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        var me_body = Gson().fromJson<Me>(content, Me::class.java)
                        if (me_body.header.rspCode == 0) {
                            vatar = me_body.body.head
                            // Writes the avatar straight into the instance from
                            // getInstance(activity), so the value does not depend on when the
                            // local vatar is read at the avatar assignment below.
                            V5ClientConfig.getInstance(activity).avatar = vatar
                        }
                    }

                    override fun Error(e: String?) {

                    }

                })
        /*
        获取SDK客户配置
         */
        val config: V5ClientConfig = V5ClientConfig.getInstance(this.activity)
        /*
        设置调试模式
         */
        config.isShowLog = false
        /*
        设置日志输出等级
         */
        config.logLevel = 4
        /*
        设置用户openid
         */
        config.openId = phone
        /*
        设置用户名字
         */
        config.nickname = phone
        /*
        设置用户性别
         */
        config.gender = 1
        /*
        设置用户是否为VIP
         */
        config.vip = 0
        /*
        设置用户头像地址
         */
        config.avatar = vatar
        /*
        设置是否自动分配客服
         */
        config.isDefaultServiceByWorker = false
        /*
        设置推送用的设备标识
         */
        val registrationID= JPushInterface.getRegistrationID(context)
        // The push registration id from JPush becomes the chat SDK's device token.
        config.deviceToken = registrationID
        /*
        自定义用户附加信息
         */
        val base = JSONObject()
        try {
            base.put("country", "中国")
            base.put("province", "广东")
            base.put("city", "深圳")
            base.put("language", "zh-cn")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The location and language come from fixed values, not from the user's data.
        config.baseInfo = base
        /*
        自定义显示在会话中的用户信息
         */
        val infos = JSONObject()
        try {
            infos.put("用户名", phone)
            infos.put("用户级别", "VIP")
            infos.put("用户积分", "3000")
            infos.put("浏览商品", "衬衣")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Only the user name entry comes from stored data, and the other three entries are fixed
        // values.
        config.userInfo = infos
    }

    override fun init() {
        getMessage()

    }

    private fun getMessage() {
        // Reads the preferences loaded by getClientConfig, and if that has not run, perference is
        // null and the !! throws.
        var access_token = perference?.getString("access_token", "")!!
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/questionType"))
                .putKeyCode("access_token", access_token)
                .AskHead("m_api/User/questionType", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("服务器连接失败")

                    }

                    override fun Success(content: String?) {
                        var secretary = Gson().fromJson<Secretary>(content, Secretary::class.java)
                        if (secretary.header.rspCode == 0) {
                            // Each item is copied into a new Secretary.Body with the three fields
                            // the grid and the click handler use, and items are appended without
                            // clearing the list first.
                            for (item in secretary.body) {
                                list.add(Secretary.Body(item.className, item.description, item.class_id))
                            }
                            if (adapter == null) {
                                // If the fragment has no context, the callback returns here with
                                // the list already filled and no adapter attached to the grid.
                                val ctx = context ?: return
                                adapter = object : HomeBaseAdapter<Secretary.Body>(list, ctx, R.layout.problem_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Secretary.Body, position: Int) {
                                        view_holder.setText(R.id.proble_title, item.className)
                                        view_holder.setText(R.id.proble_message, item.description)
                                    }
                                }
                                view_layout.findViewById<MyGridView>(R.id.problem_grid).adapter = adapter
                            } else {
                                // Hands the adapter the same list object it was built with, then
                                // redraws the grid.
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                        } else if (secretary.header.rspCode == 401) {
                            showToast(secretary.header.rspMsg)
                        } else if (secretary.header.rspCode == 1002) {
                            showToast(secretary.header.rspMsg)
                            skip(LoginActivity::class.java)

                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }

                    }

                })

    }

    override fun setListener() {
        view_layout.findViewById<MyGridView>(R.id.problem_grid).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The screen opens only when isFastDoubleClick returns true.
                if (clickutil.isFastDoubleClick) {
                    // Passes className under "sid" and class_id under "class_id", taken from the
                    // list entry at the tapped position.
                    AnkoInternals.internalStartActivity(context!!, ProblemActivity::class.java,
                            arrayOf("sid" to list[position].className, "class_id" to list[position].class_id))
                }
            }

        })

        view_layout.findViewById<TextView>(R.id.newes_ing).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickutil.isFastDoubleClick) {
                    // Opens chat with the application context, using whatever settings
                    // getClientConfig stored in the shared config.
                    V5ClientAgent.getInstance().startV5ChatActivity(activity!!.applicationContext)
                }
            }

        })
    }
    /**
     * Initialised when the fragment is constructed, so it exists before the handlers set up in
     * setListener can read it.
     */
    private val clickutil = ClickUtils()
}
