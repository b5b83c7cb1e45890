/*
 * Shows the signed-in user's profile page: a grid of four fixed menu entries, a header filled from
 * a server reply, and click handlers that open other screens. onStart opens the "login"
 * preferences, then onResume calls get, which posts to the user-home endpoint with the saved
 * token. A reply with rspCode 0 is kept in body and copied into the header views, isCheck and
 * checkDesc. The click handlers read that cached state, so they must not be relied on before the
 * first reply arrives.
 */
package com.elvevia.elvevia.base.activity.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.ensure.EnsureActivity
import com.elvevia.elvevia.base.activity.main.examine.ExamineActivity
import com.elvevia.elvevia.base.activity.main.feedback.FeedbackActivity
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.password.PassWordActivity
import com.elvevia.elvevia.base.activity.main.preson.PresonActivity
import com.elvevia.elvevia.base.activity.main.setted.SetedActivity
import com.elvevia.elvevia.base.activity.main.settled.SettledActivity
import com.elvevia.elvevia.base.activity.main.sharecode.ShareCodeActivity
import com.elvevia.elvevia.base.activity.main.wallet.WalletActivity
import com.elvevia.elvevia.base.bean.Me
import com.elvevia.elvevia.base.bean.preson
import com.elvevia.elvevia.base.util.GlideCircle.GlideCircleTransform
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import com.elvevia.elvevia.base.widget.MyGridView
import org.jetbrains.anko.startActivity

@SuppressLint("ApplySharedPref")
class MeFragment : BaseFragment() {

    /**
     * init appends to this list without clearing it, so each call of init adds the four entries
     * again.
     */
    private var list = ArrayList<preson>()
    private var adapter: HomeBaseAdapter<preson>? = null
    private lateinit var perference: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    private var body: Me? = null
    /**
     * Verification state copied from the last reply with rspCode 0. The grid handler treats 0 as
     * not verified, 1 as in review, 2 as verified and 3 as rejected. Until a reply arrives it
     * stays 0, so the wallet entry sends the user to SettledActivity.
     */
    private var isCheck = 0
    /**
     * Passed to ExamineActivity only when isCheck is 3.
     */
    private var checkDesc = ""
    override fun getLayout(): Int {
        return R.layout.me_fragment
    }

    override fun init() {
        list.add(preson(R.mipmap.preson_money, "我的钱包", 0))
        list.add(preson(R.mipmap.preson_qustion, "反馈", 0))
        list.add(preson(R.mipmap.preson_set, "设置", 0))
        list.add(preson(R.mipmap.me_share,"分享佣金",0))
        if (adapter == null) {
            val gridAdapter = object : HomeBaseAdapter<preson>(list, context, R.layout.order_item_kind) {
                // Binds one grid cell from its preson item: the label into order_kind and the icon
                // into order_icon.
                override fun initialise(view_holder: ViewHolder, item: preson, position: Int) {
                    view_holder.setText(R.id.order_kind, item.name)
                    view_holder.setImage(R.id.order_icon, item.icon)
                    view_holder.setTextvisi(R.id.order_num)
                }

            }
            view_layout?.findViewById<MyGridView>(R.id.me_grid)?.adapter = gridAdapter
        } else {
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        // get reads these preferences and writes to the editor, so onStart must run before
        // onResume, or the lateinit fields throw when accessed.
        perference = context.getSharedPreferences("login", Context.MODE_PRIVATE)
        editor = perference.edit()
    }

    override fun onResume() {
        super.onResume()
        get()
    }

    private fun get() {
        val access_token = perference.getString("access_token", "")
        // The "sec" header is derived by HttpUtil.setMD5 from the same path string passed to
        // AskHead, so the two must change together.
        val dis = HttpUtil.setMD5("Master/Cusers/userHome")
        HttpUtil.putHead("sec", dis).putKeyCode("access_token", access_token)
            .AskHead("Master/Cusers/userHome", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    showToast("系统繁忙，请稍后再试~~")
                }

                override fun Success(content: String?) {
                    body = Gson().fromJson(content, Me::class.java)
                    // This write happens before rspCode is checked, so every parsed response
                    // that carries isDeposit stores it in the "login" preferences.
                    body?.body?.isDeposit?.let { editor.putInt("isDeposit", it).commit() }
                    // Branches on rspCode. 0 fills the header views, 401 only shows the server
                    // message, and 1002 logs the user out. Any other code shows a generic busy
                    // toast.
                    if (body?.header?.rspCode == 0) {
                        Glide.with(context)
                            .load(body?.body?.headImg)
                            .placeholder(R.mipmap.me_icon)
                            .error(R.mipmap.me_icon)
                            .transform(GlideCircleTransform(context)).into(view_layout?.findViewById<ImageView>(R.id.me_icon))
                        view_layout?.findViewById<TextView>(R.id.me_name)?.text = body?.body?.userName
                        view_layout?.findViewById<TextView>(R.id.me_kind)?.text = body?.body?.serviceName
                        view_layout?.findViewById<TextView>(R.id.me_totalAmount)?.text = body?.body?.totalAmount
                        view_layout?.findViewById<TextView>(R.id.me_depositMoney)?.text = body?.body?.depositMoney
                        //0 表示没交 1 是已交
                        if (body?.body?.isDeposit==0){
                            view_layout?.findViewById<TextView>(R.id.me_isDeposit)?.text = "未缴纳保证金"
                        }else{
                            view_layout?.findViewById<TextView>(R.id.me_isDeposit)?.text = "已缴纳保证金"
                        }
                         // A reply with rspCode 0 must carry isCheck and checkDesc, because the !!
                         // operator throws if either is null.
                         isCheck= body?.body?.isCheck!!
                        checkDesc = body?.body?.checkDesc!!
                        return
                    } else if (body?.header?.rspCode == 401) {
                        showToast(body?.header?.rspMsg!!)
                        return
                    } else if (body?.header?.rspCode == 1002) {
                        showToast(body?.header?.rspMsg!!)
                        // The login flag is cleared before navigating. The host activity is then
                        // finished, so going back does not return to this page.
                        LoginUtil.setLogin(false)
                        skip(LoginActivity::class.java)
                        activity.finish()
                        return
                    }else{
                        showToast("服务器繁忙，请稍后再试~~")
                        return
                    }
                }


            })

    }

    override fun setListener() {
        view_layout?.findViewById<ImageView>(R.id.me_icon)?.setOnClickListener{
            context.startActivity<PresonActivity>()

        }
        view_layout?.findViewById<LinearLayout>(R.id.me_ensure)?.setOnClickListener {
            // body is null until a reply has been parsed, or the reply may lack isDeposit. In
            // either case the click is ignored and EnsureActivity is not opened.
            val isDeposit = body?.body?.isDeposit ?: return@setOnClickListener
            context.startActivity<EnsureActivity>("isDeposit" to isDeposit)
        }
        view_layout?.findViewById<MyGridView>(R.id.me_grid)?.setOnItemClickListener { parent, view, position, id ->
            if (list[position].name=="我的钱包"){
                // Any isCheck value outside 0 to 3 falls through every branch, and the click does
                // nothing.
                if (isCheck==0){
                    showToast("您还没有认证，请认证")
                    context.startActivity<SettledActivity>()
                }else if(isCheck==1){
                    showToast("认证中")
                    context.startActivity<ExamineActivity>("key" to "1")
                }else if(isCheck==2){
                    // Only an explicit 0 leads to PassWordActivity. If isHaveWalletPwd is 1, or
                    // null, the comparison with 0 is false, so WalletActivity opens.
                    if (body?.body?.isHaveWalletPwd==0){
                        context.startActivity<PassWordActivity>()
                    }else{
                        context.startActivity<WalletActivity>()
                    }

                }else if(isCheck==3){
                    showToast("认证失败")
                    // "key" is "0" here and "1" in the in-review branch. checkDesc is passed only
                    // in this rejected case.
                    context.startActivity<ExamineActivity>("key" to "0","checkDesc" to checkDesc)
                }

            }else if(list[position].name=="反馈"){
                context.startActivity<FeedbackActivity>()
            }else if(list[position].name=="设置"){
                context.startActivity<SetedActivity>()
            }else if(list[position].name=="分享佣金"){
                context.startActivity<ShareCodeActivity>()
            }
        }
    }


}
