/*
 * Shows the user's self-introduction text and its images, reloading both from the server each time
 * the screen resumes. The response fills the text view and collects full image URLs into list for
 * the viewer. The same response's image objects feed a grid adapter that is built once and updated
 * afterwards. With no images, the grid is hidden and a placeholder text is shown instead. The
 * right action button opens IntroduceActivity and closes this screen.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Suggest
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import kotlinx.android.synthetic.main.suggest_activity.*
import org.jetbrains.anko.startActivity

class SuggestActivity : BaseActivity(){
    private var perference: SharedPreferences? = null
    var adapter: HomeBaseAdapter<Suggest.Body.Img>? = null
    /**
     * Holds the full img_url values, while the grid shows img_thumb_url from the image objects.
     * Both come from the same response in the same order.
     */
    val list = ArrayList<String>()
    private val clickutil = ClickUtils()

    override fun getLayout(): Int =R.layout.suggest_activity

    override fun init(){
        Eyes.setStatusBarLightMode(this,resources.getColor(R.color.pager_back))
        showActionBar("个人介绍","编辑")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
    }

    /**
     * Loading in onResume rather than init means the text and images are fetched again each time
     * the user returns to this screen.
     */
    override fun onResume() {
        super.onResume()
        getMessage()
    }

    private fun getMessage() {
        val access_token = perference?.getString("access_token", "")
        // No request is sent if no token string is available.
        if(access_token!=null) {
            HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userSelfIntroductionInfo"))
                    .putKeyCode("access_token", access_token)
                    .AskHead("m_api/User/userSelfIntroductionInfo", object : HttpUtil.OnDataListener {
                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content, Suggest::class.java)
                            when (bean.header.rspCode) {
                                0 -> {
                                    suggest_message.text=bean.body.self_introduction
                                    // rebuilt on every resume, so drop the previous load first
                                    list.clear()
                                    for(item in bean.body.img){
                                        list.add(item.img_url)
                                    }
                                    // Example: a response with three images shows the grid with
                                    // three thumbnails; an empty img array hides the grid and
                                    // shows suggest_text.
                                    if(list.size!=0) {
                                        suggest_grid.visibility=View.VISIBLE
                                        suggest_text.visibility=View.GONE
                                        if (adapter == null) {
                                            // The adapter is given the response's image objects,
                                            // not list, so the grid and the viewer list are
                                            // refreshed separately.
                                            adapter = object : HomeBaseAdapter<Suggest.Body.Img>(bean.body.img, this@SuggestActivity, R.layout.list_item_image) {
                                                override fun initialise(view_holder: ViewHolder, item: Suggest.Body.Img, position: Int) {
                                                    view_holder.glideimage(R.id.iv_img, item.img_thumb_url,R.drawable.selector_image_add)
                                                }
                                            }
                                            suggest_grid.adapter = adapter
                                        } else {
                                            adapter?.setList(bean.body.img)
                                            adapter?.notifyDataSetChanged()
                                        }
                                    }else{
                                        suggest_grid.visibility=View.GONE
                                        suggest_text.visibility=View.VISIBLE
                                    }
                                }
                                401 -> {
                                    showToast(bean.header.rspMsg)
                                }
                                1002 -> {
                                    showToast(bean.header.rspMsg)
                                    skip(LoginActivity::class.java)
                                }
                                else -> {
                                    showToast("服务器繁忙，请稍后再试~")
                                }
                            }
                        }

                        override fun Error(e: String?) {
                            showToast("网络异常,请检查您的网络~")
                        }
                    })
        }
    }

    override fun setListener(){
        // Any tap opens ImageActivity with the whole URL list; the tapped position is not passed.
        suggest_grid.setOnItemClickListener { _, _, _, _ ->
            if(clickutil.isFastDoubleClick()){
                this.startActivity<ImageActivity>("list" to list)
            }
        }
        action_right.setOnClickListener {
            if(clickutil.isFastDoubleClick()){
                startActivity<IntroduceActivity>()
                // This screen is finished after IntroduceActivity starts, so leaving the editor
                // does not return here through the back stack.
                finish()
            }
        }
    }
}
