/*
 * Shows the user's comments page by page, filtered by all, good, mid or bad. getMessage sends the
 * token, page and type, and AssessMessageListener handles the reply. The listener writes is_next,
 * page, list and adapter back into this activity, so those members are left public. Changing the
 * filter calls pages(), which resets to page 1 and clears the list before asking again. Scrolling
 * to the bottom loads the next page only while is_next is 1. Tapping a row opens
 * AssessManageActivity with that row's comment_id.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.RadioGroup

import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Assess
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.OnScrollBottom
import com.elvevia.elvevia.util.setOnScrollBottomListener

import kotlinx.android.synthetic.main.assess_activity.*
import org.jetbrains.anko.startActivity

class AssessActivity:BaseActivity(){
        /**
         * Created by AssessMessageListener on the first successful reply and null until then.
         */
        var adapter: HomeBaseAdapter<Assess.Body.Lists>?=null//评论适配器
        /**
         * Copied from each reply. A value of 1 lets a scroll to the bottom request another page.
         */
        var is_next:Int=0//是否有下一页
        private var perference: SharedPreferences? = null

        private var type:String="all"//筛选内容,all, good, mid, bad
        /**
         * Page to ask for next. The listener replaces it with next_page from each reply: after
         * page "1" comes back with next_page 2, the next scroll sends "2".
         */
        var page:String="1"
        private var access_token:String=""//token
        /**
         * The one list behind the adapter. The listener appends to it and pages() clears it, so
         * its rows line up with the ListView positions.
         */
        val list=ArrayList<Assess.Body.Lists>()
        private val clickutil = ClickUtils()





        override fun getLayout(): Int {
                return R.layout.assess_activity
        }

        override fun init() {
                Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
                showActionBar("评论管理","")
                perference = getSharedPreferences("login", Context.MODE_PRIVATE)
                // Read from the "login" preferences, with "" when no token is stored.
                access_token = perference?.getString("access_token","")!!
                getMessage(type)
        }

        /**
         * The parameter shadows the type field, and every caller passes that field.
         */
        private fun getMessage(type:String) {
                HttpUtil.putHead("sec",HttpUtil.setMD5("m_api/User/commentManage"))
                        .putKeyCode("access_token",access_token)
                        .putKeyCode("page",page)
                        .putKeyCode("type",type)
                        .AskHead("m_api/User/commentManage",AssessMessageListener(this))
        }



        override fun setListener() {
                assess_rg.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
                        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                                // Each radio button sets its filter value and restarts loading
                                // from page 1.
                                when(checkedId){
                                        R.id.assess_rb1-> {
                                                type="all"
                                                pages()
                                        }
                                        R.id.assess_rb2-> {
                                                type="good"
                                                pages()
                                        }
                                        R.id.assess_rb3 -> {
                                                type="mid"
                                                pages()
                                        }
                                        R.id.assess_rb4 -> {
                                                type="bad"
                                                pages()
                                        }
                                }
                        }

                })

                assess_list.setOnItemClickListener(object : AdapterView.OnItemClickListener{
                        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                if (clickutil.isFastDoubleClick()){
                                        // position indexes list directly, which works because the
                                        // adapter is built over this same list.
                                        startActivity<AssessManageActivity>("id" to list[position].comment_id)
                                }
                        }

                })

                assess_list.setOnScrollBottomListener(object : OnScrollBottom{
                        override fun scroll() {
                                // Any value other than 1 shows the no-more message, including the
                                // starting 0 before the first reply.
                                if (is_next==1){
                                        getMessage(type)
                                }else{

                                        showToast("没有更多评论了~")
                                }
                        }

                })
        }

        private fun pages() {
                // The page is reset and the rows are cleared and redrawn before the request, so
                // rows from the old filter don't stay mixed with the new ones that are appended.
                page="1"
                list.clear()
                adapter?.notifyDataSetChanged()
                getMessage(type)
        }


}
