/*
 * Loads the child questions of one category and shows their titles in problem_list. Tapping a row
 * opens that question's link in ShowLinkActivity. init shows the sid extra as the column label and
 * then calls getMessage. getMessage requests questionTypeChild with the stored token and the
 * class_id extra, and on rspCode 0 it binds list to the adapter. The list field is used by both
 * the adapter and the click listener.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Problem
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import kotlinx.android.synthetic.main.problem_activity.*
import org.jetbrains.anko.startActivity

/**
 * @class 问题列表
 */
class ProblemActivity : BaseActivity() {
    private var perference: SharedPreferences? = null
    override fun getLayout(): Int {
        return R.layout.problem_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("问题列表", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // sid is only displayed; the request below sends class_id instead.
        val sid = intent.getStringExtra("sid")
        proble_column.text = sid

        getMessage()

    }

    private fun getMessage() {
        // When the intent carries no class_id, 0 is sent as the category.
        val class_id = intent.getIntExtra("class_id", 0)
        val accessToken = perference?.getString("access_token", "")!!
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/questionTypeChild")).putKeyCode("access_token", accessToken)
                .putKeyCode("class_id", "$class_id")
                .AskHead("m_api/User/questionTypeChild", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val body: Problem = Gson().fromJson(content, Problem::class.java)
                        // Rows are appended before rspCode is checked, and list is never cleared.
                        // Each call therefore adds to the rows already present; a missing body.list
                        // adds no rows.
                        for (item in body.body?.list.orEmpty()) {
                            // Only the title, Id and link_url of each row are kept.
                            list.add(Problem.Body.classList(item.title, item.Id, item.link_url))
                        }
                        when {
                            body.header.rspCode == 0 -> {
                                // The first successful reply creates the adapter over list, and
                                // later replies refresh the same adapter.
                                if (adapter == null) {
                                    adapter = object : HomeBaseAdapter<Problem.Body.classList>(list, this@ProblemActivity, R.layout.problemlist) {
                                        override fun initialise(view_holder: ViewHolder, item: Problem.Body.classList, position: Int) {
                                            view_holder.setText(R.id.problem_list_item, item.title)
                                        }
                                    }
                                    problem_list.adapter = adapter
                                } else {
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }
                            }

                            // 401 only shows the server message, while 1002 also sends the user to
                            // LoginActivity.
                            body.header.rspCode == 401 -> showToast(body.header.rspMsg)

                            body.header.rspCode == 1002 -> {
                                showToast(body.header.rspMsg)
                                skip(LoginActivity::class.java)
                            }

                            else -> {
                                showToast("服务器繁忙，请稍后再试~")
                            }

                        }

                    }
                })

    }

    override fun setListener() {
        problem_list.setOnItemClickListener { parent, view, position, id ->
            if (clickutil.isFastDoubleClick()) {
                // The tapped position indexes list directly, so rows and links stay aligned only
                // while the adapter shows this same list.
                startActivity<ShowLinkActivity>("link" to list[position].link_url)
            }
        }
    }

    /**
     * Public and built lazily in the success callback, so it is null until the first rspCode 0
     * reply.
     */
    var adapter: HomeBaseAdapter<Problem.Body.classList>? = null
    val list = ArrayList<Problem.Body.classList>()
    private val clickutil: ClickUtils = ClickUtils()

}
