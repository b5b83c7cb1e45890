/*
 * Loads the list of service categories from the server when the screen starts, shows them in a
 * ListView and hands the picked category back to the caller. init builds the progress dialog and
 * then calls post, so the dialog exists before the request shows it. post signs the request path
 * with an MD5 header. On a zero response code it copies each body entry into a fresh list for
 * CategoryAdapter. Picking a row returns its id and name through setResult and closes the screen.
 */
package com.elvevia.elvevia.base.activity.main.category

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.widget.ListView
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.adapter.CategoryAdapter
import com.elvevia.elvevia.base.bean.EasyIssue
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog

/*选择服务类目*/
class CategoryActivity : BaseActivity() {
   
    /**
     * Built on the first successful response; later responses only notify it of changes.
     */
    internal var adapter: CategoryAdapter? = null
    /*临时存储*/
    private lateinit var preferences: SharedPreferences
    internal var dialog: CustomDialog? = null

    override fun getLayout(): Int {
        return R.layout.category_activity
    }

    override fun setListener() {
      
    }

    override fun init() {
        showActionBar("全部类目","")
        // 设置状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        /*创建实例*/
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // Created here, before post runs, because post shows it and both callbacks close it.
        dialog = CustomDialog(this, R.style.CustomDialog)
        post()
    }




    private fun post() {
        // The same path string is hashed for the sec header and passed to AskHead, so the two must
        // change together if the endpoint changes.
        val md5 = HttpUtil.setMD5("Customer/Chome/getServiceType")

        // The dialog is shown before the request and dismissed in both Success and Error, so every
        // outcome closes it.
        if (dialog!=null){
            dialog!!.show()
        }
        HttpUtil.putHead("sec",md5)
                .AskHead("Customer/Chome/getServiceType",object :HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                        if (dialog!=null){
                            dialog!!.dismiss()
                        }
                        val easy = Gson().fromJson<EasyIssue>(content,EasyIssue::class.java)
                        // Only code 0 is handled; any other code closes the dialog and leaves the
                        // screen unchanged.
                        when (easy.header.rspCode){
                            0 ->{
                                /*服务类型*/
                               val list = ArrayList<EasyIssue.Body>()
                                // A null body skips the loop, so the adapter is still built, over
                                // an empty list.
                                easy.body?.let {
                                    for (i in it){
                                        list.add(EasyIssue.Body(i.serviceId, i.serviceName, i.serviceJob))
                                    }
                                }
                                if (adapter==null){
                                    adapter = object :CategoryAdapter(this@CategoryActivity,list){}
                                   adapter?.let {
                                       it.setBack(object : CategoryAdapter.Back {
                                           // The caller receives result code 1 with the extras id
                                           // and name, and finish ends this screen right after.
                                           override fun success(id: Int, name: String) {
                                               val intent = Intent()
                                               intent.putExtra("id",id).putExtra("name",name)
                                               setResult(1,intent)
                                               finish()
                                           }
                                   })
                                   }
                                    findViewById<ListView>(R.id.category_list).adapter = adapter
                                }else{
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                        }
                    }

                    override fun Error(e: String?) {
                        if (dialog!=null){
                            dialog!!.dismiss()
                        }
                        showToast("服务器繁忙")
                    }
                })
    }
}
