/*
 * Loads and shows one complaint. Its id comes from the "complaint" int extra and is sent with the
 * stored access token to the complaint detail endpoint. On a successful reply, init fills the
 * status, result, order and content views and binds the complaint images to a grid, where tapping
 * any image opens ImageActivity. Failure codes are handled as in the complaint list screen: 401
 * shows the server message, 1002 also opens LoginActivity, and anything else shows a busy message.
 * setListener attaches nothing, since the grid listener is set only once the reply arrives.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Complaint
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import kotlinx.android.synthetic.main.complaint_details.*
import org.jetbrains.anko.startActivity

/**
 * 投诉详情
 */
class ComplaintDetailsActivity : BaseActivity() {


    internal var adapter: HomeBaseAdapter<String>? = null
    private var perference: SharedPreferences? = null
    override fun getLayout(): Int {
        return R.layout.complaint_details
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("投诉详情","")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // With no extra the id is 0, and that value is still sent as complaints_id.
        val id = intent.getIntExtra("complaint", 0)
        //投诉详情
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userComplaintDetail"))
                .putKeyCode("access_token",perference?.getString("access_token","")!!)
                .putKeyCode("complaints_id",id.toString())
                .AskHead("m_api/User/userComplaintDetail",object :HttpUtil.OnDataListener{
            override fun Error(e: String?) {
                showToast("网络异常,请检查您的网络~")
            }

            override fun Success(content: String?) {
               val data= Gson().fromJson(content,Complaint::class.java)
                if (data.header.rspCode==0){
                    // Types 2 and 3 count as handled: the status reads as successful,
                    // complaint_result is hidden and the server's result text goes into
                    // complaint_type. Every other type leaves the status view as laid out and
                    // shows a no-result placeholder in complaint_type.
                    if(data.body.complaints_type.equals(2)||data.body.complaints_type.equals(3)){
                        complaint_status.text="投诉处理成功"
                        complaint_result.visibility= View.GONE
                        complaint_type.text=data.body.complaints_result
                    }else{
                        complaint_type.text="暂无处理结果"
                    }
                    complaint_order_name.text=data.body.order_name
                    complaint_order_no.text=data.body.order_no
                    complaint_order_master.text=data.body.order_master
                    complaint_class.text=data.body.complaints_class
                    complaint_content.text=data.body.content
                    // The first reply creates the grid adapter over the image URL list, and each
                    // cell passes its URL and complaint_icon to ViewHolder.glideimage for
                    // details_image. A later reply only swaps the list into the existing adapter
                    // and redraws.
                    if(null==adapter){
                        adapter=object :HomeBaseAdapter<String>(data.body.complaints_img,this@ComplaintDetailsActivity, R.layout.details_item){
                            override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
                                view_holder.glideimage(R.id.details_image,item,R.mipmap.complaint_icon)
                            }

                        }
                        complaint_details_grid.adapter=adapter
                    }else{
                        adapter!!.setList(data.body.complaints_img)
                        adapter!!.notifyDataSetChanged()
                    }
                    // The click position is not used: every cell opens ImageActivity with the full
                    // image list under the "list" key. The listener is set again on each
                    // successful reply, replacing the previous one.
                    complaint_details_grid.setOnItemClickListener(object : AdapterView.OnItemClickListener{
                        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            startActivity<ImageActivity>("list" to data.body.complaints_img)
                        }

                    })
                }else if(data.header.rspCode==401){
                    showToast(data.header.rspMsg)
                }else if(data.header.rspCode==1002){
                    showToast(data.header.rspMsg)
                    skip(LoginActivity::class.java)
                }else{
                    showToast("服务器繁忙，稍后再试~")
                }
            }

        })
    }

    override fun setListener() {


    }
}
