/*
 * Shows the signed-in user's craftsman level. init reads the saved access token from the "login"
 * preferences and sends it to the m_api/User/userLevel endpoint through HttpUtil. The Success
 * callback parses the reply into Grade. When rspCode is 0 it fills the level text, the link to
 * ShowLinkActivity, the experience-to-next-level line, the five threshold labels and the highlight
 * for the current level. Other codes only show a toast, and 1002 also sends the user to
 * LoginActivity.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Grade
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import org.jetbrains.anko.startActivity

/**
 * 工匠等级页面
 * */
class GradeActivity : BaseActivity() {

    /**
     * Assigned in init before getGrade is called, and getGrade is only called from init, so the
     * safe call there finds it set.
     */
    private var perference: SharedPreferences? = null

    override fun getLayout() = R.layout.grade_activity

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("工匠级别", "")
        // The same "login" preferences file that getGrade reads the access token from.
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        //网络请求获取等级数据
        getGrade()
    }


    private fun getGrade() {
        // A missing token falls back to the empty default, which is still sent as access_token.
        val string = perference?.getString("access_token", "")
        // The sec header holds HttpUtil.setMD5 of the same path string that AskHead requests, so
        // both must name the same endpoint.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userLevel"))
                .putKeyCode("access_token", string.toString())
                .AskHead("m_api/User/userLevel", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        // Any failure reported through Error ignores e and shows a fixed network
                        // toast.
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        // Gson maps the raw reply onto Grade, and header.rspCode then picks one of
                        // the four branches below.
                        val body = Gson().fromJson(content, Grade::class.java)
                        if (body.header.rspCode == 0) {
                            //设置数据
                            findViewById<TextView>(R.id.grade_user_level).text = body.body.user_level
                            // The click handler is attached only after a successful reply, because
                            // it needs master_level_url from the body.
                            findViewById<TextView>(R.id.master_level_url).setOnClickListener {
                                startActivity<ShowLinkActivity>("link" to body.body.master_level_url)
                            }
                            // Joins the two server values into one sentence, e.g. next_exp 120 and
                            // next_level "3" give 还差120经验成长至微活工匠3.
                            findViewById<TextView>(R.id.grade_next_exp).text = "还差" + body.body.next_exp + "经验成长至微活工匠" + body.body.next_level
                            // Entries 0 to 4 of level_list fill the five threshold labels in
                            // order, so the reply must carry at least five entries.
                            findViewById<TextView>(R.id.grade_one1).text = body.body.level_list[0].level_exp.toString()
                            findViewById<TextView>(R.id.grade_two1).text = body.body.level_list[1].level_exp.toString()
                            findViewById<TextView>(R.id.grade_three1).text = body.body.level_list[2].level_exp.toString()
                            findViewById<TextView>(R.id.grade_four1).text = body.body.level_list[3].level_exp.toString()
                            findViewById<TextView>(R.id.grade_five1).text = body.body.level_list[4].level_exp.toString()
                            // Only the row matching level changes. For example, level 3 shows
                            // grade_level_three1 and three2, hides three3 and sets grade_yellow on
                            // three5. A level outside 1 to 5 leaves every row as the layout
                            // defines it.
                            if (body.body.level == 1) {
                                findViewById<TextView>(R.id.grade_level_one1).setVisibility(View.VISIBLE)
                                findViewById<ImageView>(R.id.grade_level_one2).setVisibility(View.VISIBLE)
                                findViewById<TextView>(R.id.grade_level_one3).setVisibility(View.INVISIBLE)
                                findViewById<ImageView>(R.id.grade_level_one5).setImageResource(R.mipmap.grade_yellow)
                            } else if (body.body.level == 2) {
                                findViewById<TextView>(R.id.grade_level_two1).setVisibility(View.VISIBLE)
                                findViewById<ImageView>(R.id.grade_level_two2).setVisibility(View.VISIBLE)
                                findViewById<TextView>(R.id.grade_level_two3).setVisibility(View.INVISIBLE)
                                findViewById<ImageView>(R.id.grade_level_two5).setImageResource(R.mipmap.grade_yellow)
                            } else if (body.body.level == 3) {
                                findViewById<TextView>(R.id.grade_level_three1).setVisibility(View.VISIBLE)
                                findViewById<ImageView>(R.id.grade_level_three2).setVisibility(View.VISIBLE)
                                findViewById<TextView>(R.id.grade_level_three3).setVisibility(View.INVISIBLE)
                                findViewById<ImageView>(R.id.grade_level_three5).setImageResource(R.mipmap.grade_yellow)
                            } else if (body.body.level == 4) {
                                findViewById<TextView>(R.id.grade_level_four1).setVisibility(View.VISIBLE)
                                findViewById<ImageView>(R.id.grade_level_four2).setVisibility(View.VISIBLE)
                                findViewById<TextView>(R.id.grade_level_four3).setVisibility(View.INVISIBLE)
                                findViewById<ImageView>(R.id.grade_level_four5).setImageResource(R.mipmap.grade_yellow)
                            } else if (body.body.level == 5) {
                                findViewById<TextView>(R.id.grade_level_five1).setVisibility(View.VISIBLE)
                                findViewById<ImageView>(R.id.grade_level_five2).setVisibility(View.VISIBLE)
                                findViewById<TextView>(R.id.grade_level_five3).setVisibility(View.INVISIBLE)
                                findViewById<ImageView>(R.id.grade_level_five5).setImageResource(R.mipmap.grade_yellow)
                            }
                        } else if (body.header.rspCode == 401) {
                            // 401 only shows the server's own message and keeps the user on this
                            // screen.
                            showToast(body.header.rspMsg)
                        } else if (body.header.rspCode == 1002) {
                            // 1002 shows the server's message first and then calls skip with
                            // LoginActivity.
                            showToast(body.header.rspMsg)
                            skip(LoginActivity::class.java)
                        } else {
                            // Any other code gets a fixed server-error toast instead of the
                            // server's message.
                            showToast("服务器异常，稍后再试~")
                        }
                    }
                })
    }

    /**
     * Nothing to register here, since the only click handler is set inside the Success callback.
     */
    override fun setListener() {
    }
}
