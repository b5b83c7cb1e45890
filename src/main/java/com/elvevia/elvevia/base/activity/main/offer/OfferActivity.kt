/*
 * Lists the orders that can still be quoted, reloading them from the server each time the screen
 * resumes. init prepares the action bar, the "login" preferences, an empty list header and a
 * loading dialog. onResume clears the shared row list and calls post, which sends a signed request
 * carrying the saved access token. On success, post parses the reply into Offer, copies each order
 * into an Offeritem row and binds the rows through an adapter that is built on the first load.
 * Tapping a row opens RecordShowActivity for that order, and response code 1002 sends the user
 * back to LoginActivity.
 */
package com.elvevia.elvevia.base.activity.main.offer

import android.content.Context
import android.content.SharedPreferences
import android.view.ViewStub
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.recordshow.RecordShowActivity
import com.elvevia.elvevia.base.bean.Offer
import com.elvevia.elvevia.base.bean.Offeritem
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import com.elvevia.elvevia.base.widget.CustomDialog
import kotlinx.android.synthetic.main.appoint_activity.*
import org.jetbrains.anko.startActivity

class OfferActivity : BaseActivity() {
    /**
     * Set in init and read in post, so post must not run before init, or the lateinit read throws.
     */
    private lateinit var perference: SharedPreferences
    var adapter: HomeBaseAdapter<Offeritem>? = null
    var body: Offer? = null
    /**
     * The same instance is handed to the adapter, so clearing or refilling it changes what the
     * list shows once the adapter is notified.
     */
    val list = ArrayList<Offeritem>()
    var dialog: CustomDialog? = null
    override fun init() {
        showActionBar("待报价", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Empty header: list item positions are shifted by one
        appoint_list.addHeaderView(ViewStub(this))
        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    override fun getLayout(): Int {
        return R.layout.appoint_activity
    }

    override fun setListener() {
        // Because the header takes position 0, tapping position 3 reads list[2], and that order's
        // id is passed along with key "1".
        appoint_list.setOnItemClickListener { parent, view, position, id ->
            startActivity<RecordShowActivity>("key" to "1", "offer_orderId" to list.get(position - 1).orderId)
        }
        // order_down is shown whenever the adapter has no rows, for example after an error reply.
        appoint_list.setEmptyView(order_down)
    }

    override fun onResume() {
        super.onResume()
        // Clearing before each request keeps a resume from appending the server's orders a second
        // time.
        list.clear()
        adapter?.notifyDataSetChanged()
        post()
    }

    private fun post() {
        val access_token = perference.getString("access_token", "")
        // The signature comes from the same path that AskHead calls, so the two strings must
        // change together.
        val md5 = HttpUtil.setMD5("Master/Corder/canQuoteOrderList")
        dialog?.show()
        HttpUtil.putHead("sec", md5)
                .putKeyCode("access_token", access_token)

                .AskHead("Master/Corder/canQuoteOrderList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("系统繁忙，请稍后再试")
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        // Gson returns null for empty content, so every branch below checks body
                        // first.
                        body = Gson().fromJson(content, Offer::class.java)

                        // Code 0 is the only case that fills the list; 401 and 1002 just show the
                        // server's message.
                        if (body != null && body?.header != null && body?.header!!.rspCode == 0) {
                            if (body != null && body?.body != null && body?.body!!.orderList != null) {

                                // If orderList is null, no rows are added, but the adapter is
                                // still created or refreshed.
                                for (i in body?.body!!.orderList!!) {
                                    list.add(Offeritem(i.orderId, i.orderName, i.orderType, i.estimatedprice, i.address, i.endTime))
                                }

                            }
                            // The adapter is created once; later loads pass the same list back and
                            // refresh the views.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Offeritem>(list, this@OfferActivity, R.layout.offer_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Offeritem, position: Int) {
                                        view_holder.setText(R.id.offer_title, item.orderName)
                                        view_holder.setText(R.id.offer_state, item.orderType)
                                        // The price is shown with a currency suffix, and the
                                        // address with a place-label prefix.
                                        view_holder.setText(R.id.hire_light, item.estimatedprice + "元")
                                        view_holder.setText(R.id.hire_money, "地点：" + item.address)
                                        view_holder.setText(R.id.offer_timer, item.endTime)
                                    }

                                }
                                appoint_list.setAdapter(adapter)
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                        } else if (body != null && body?.header != null && body?.header!!.rspCode == 401) {
                            showToast(body?.header?.rspMsg!!)

                        } else if (body != null && body?.header != null && body?.header!!.rspCode == 1002) {
                            showToast(body?.header?.rspMsg!!)
                            LoginUtil.setLogin(false)
                            skip(LoginActivity::class.java)
                            finish()
                        } else {
                            showToast("服务器繁忙，请稍后再试~~")
                        }
                    }

                })


    }
}
