/*
 * Shows the signed-in user's profile summary. On every resume it reads the access token from the
 * "login" preferences and posts it to the user index endpoint. It then fills the avatar, name,
 * gold, level badge, profile tag, wallet balance and score from the parsed Me response. The same
 * response stores the deposit flag, deposit amount, balance and gold in fields. The click handlers
 * from setListener read those fields when tapped and pass them as extras to the activities they
 * open. Every handler opens its activity only when the shared clickutil's isFastDoubleClick()
 * returns true.
 */
package com.elvevia.elvevia.fragment

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.AssessActivity
import com.elvevia.elvevia.activity.ComplaintActivity
import com.elvevia.elvevia.activity.EnsureActivity
import com.elvevia.elvevia.activity.ForgetWalletActivity
import com.elvevia.elvevia.activity.GoldActivity
import com.elvevia.elvevia.activity.HomepageActivity
import com.elvevia.elvevia.activity.InvitationActivity
import com.elvevia.elvevia.activity.LoginActivity
import com.elvevia.elvevia.activity.PresonActivity
import com.elvevia.elvevia.activity.SettingActivity
import com.elvevia.elvevia.activity.StandardActivity
import com.elvevia.elvevia.activity.StatisticsActivity
import com.elvevia.elvevia.activity.SyntheticalActivity
import com.elvevia.elvevia.activity.WalletActivity
import com.elvevia.elvevia.activity.certification.ContractorCertificationActivity
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.bean.Me
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.ImageUtil
import kotlinx.android.synthetic.main.me_fragment.view.*
import org.jetbrains.anko.startActivity

class MeFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.me_fragment

    /**
     * Kept empty; loading runs in onResume instead, so the data is fetched again each time the
     * fragment comes back to the foreground.
     */
    override fun init() {

    }

    private var perference:SharedPreferences?=null

    /**
     * Re-read from preferences on every resume, so a token saved by a later login is used on the
     * next request.
     */
    private var access_token="" //保存sp拿到的登录码

    /**
     * Holds 0 until the first successful response; it is read at tap time by the ensure and wallet
     * handlers, not captured when they are registered.
     */
    var is_deposit = 0//判断是否交过押金

    var deposit_money=""    //押金金额

    var balance=""  //钱包余额

    var goldsum=""  //金色币

    override fun onResume() {
        super.onResume()
        // The `!!` on context assumes onResume only runs while the fragment is attached.
        perference = context!!.getSharedPreferences("login",Context.MODE_PRIVATE)
        access_token = perference?.getString("access_token","")!!

        getMessage()
    }

    private fun getMessage(){
        // The "sec" header is hashed from the same path string passed to AskHead, so both must
        // change together.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userIndex"))
                .putKeyCode("access_token",access_token)
                .AskHead("m_api/User/userIndex",object :HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        // The reply can arrive after the fragment has left its activity or lost
                        // its view; returning here keeps view_layout and context from being
                        // touched then.
                        if (!isAdded || context == null || view == null) return
                        Log.e("MeFragment_contetn",content)

                        // Malformed JSON shows the busy toast and leaves every field and view as
                        // it was.
                        val message = try {
                            Gson().fromJson(content,Me::class.java)
                        } catch (e: JsonSyntaxException) {
                            showToast("服务器繁忙，请稍后再试~")
                            return
                        }
                        // Only code 0 updates data. Code 401 just shows the server message, code
                        // 1002 also sends the user to the login screen, and any other code shows
                        // the generic busy toast.
                        if (message.header.rspCode==0){
                            //余额
                            balance = message.body.balance

                            //交押金没交押金
                            is_deposit = message.body.is_deposit

                            //押金金额
                            deposit_money= message.body.deposit_money

                            //设置头像
                            Glide.with(context).load(message.body.head)
                                    .placeholder(R.mipmap.me_image)
                                    .error(R.mipmap.me_image)
                                    .transform(ImageUtil.GlideCircleTransform(context!!))
                                    .into(view_layout.me_header)

                            //设置名字
                            view_layout.me_name.text = message.body.name

                            // Kept so the gold row can hand the same value to GoldActivity.
                            goldsum = message.body.gold

                            view_layout.me_Gold.text = goldsum

                            // Levels 0 through 5 each map to one badge; any other level leaves
                            // whatever image the badge already shows.
                            if (message.body.master_level ==0){
                                view_layout.me_level.setImageResource(R.mipmap.me_v0)
                            }else if (message.body.master_level ==1){
                                view_layout.me_level.setImageResource(R.mipmap.me_v1)
                            }else if (message.body.master_level ==2){
                                view_layout.me_level.setImageResource(R.mipmap.me_v2)
                            }else if (message.body.master_level ==3){
                                view_layout.me_level.setImageResource(R.mipmap.me_v3)
                            }else if (message.body.master_level ==4){
                                view_layout.me_level.setImageResource(R.mipmap.me_v4)
                            }else if (message.body.master_level ==5){
                                view_layout.me_level.setImageResource(R.mipmap.me_v5)
                            }

                            //根据资料状态设置标签
                            when(message.body.profile_status){
                                // Case 0 hides the tag. Case 1 shows it with its current
                                // background, so after an earlier case 2 it still shows mc1. Any
                                // other status leaves the tag unchanged.
                                0->view_layout.me_teadertitle.visibility = View.GONE
                                1->{
                                    view_layout.me_teadertitle.visibility = View.VISIBLE
                                }
                                2->{
                                    view_layout.me_teadertitle.visibility = View.VISIBLE
                                    view_layout.me_teadertitle.setBackgroundResource(R.mipmap.mc1)
                                }
                            }

                            //设置钱包余额
                            view_layout.me_wallet_money.text = "￥"+message.body.balance

                            //设置评分
                            view_layout.me_score.text = message.body.service_score.toString()

                            //判断是否设置钱包密码
                            if (message.body.is_wallet_pwd==0){
                                // The wallet row's handler is replaced on every successful
                                // response and is not set in setListener, so that row does nothing
                                // before the first success. With is_wallet_pwd 0 it opens
                                // ForgetWalletActivity with pass = 0.
                                view_layout.me_money.setOnClickListener{
                                    if (clickutil.isFastDoubleClick()){
                                        context!!.startActivity<ForgetWalletActivity>("pass" to 0)
                                    }
                                }
                            }else{
                                // Any nonzero is_wallet_pwd opens the wallet instead, passing the
                                // deposit flag and amount as read at tap time.
                                view_layout.me_money.setOnClickListener{
                                    if (clickutil.isFastDoubleClick()){
                                        context!!.startActivity<WalletActivity>("is_deposit" to is_deposit,
                                                "deposit_money" to deposit_money)
                                    }
                                }
                            }

                        }else if (message.header.rspCode==401){
                            // Shows the server's message without leaving this screen.
                            showToast(message.header.rspMsg)
                        }else if (message.header.rspCode==1002){
                            showToast(message.header.rspMsg)
                            // Code 1002 is the only response that navigates away, to
                            // LoginActivity.
                            skip(LoginActivity::class.java)
                        }else{
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }

    /**
     * A single instance is shared by every handler in this fragment, including the wallet handlers
     * set after each response.
     */
    val clickutil = ClickUtils()

    /**
     * Called on the base class's schedule; these handlers never change, unlike the wallet row's.
     */
    override fun setListener() {
        //个人信息
        view_layout.me_data.setOnClickListener{
            if (clickutil.isFastDoubleClick()){
                context!!.startActivity<PresonActivity>()
            }
        }

        //保证金
        view_layout.me_ensure.setOnClickListener{
            if (clickutil.isFastDoubleClick()){
                // The three extras come from the fields at tap time. Before any successful
                // response they are still the initial defaults: 0 and two empty strings.
                context!!.startActivity<EnsureActivity>("is_deposit" to is_deposit,
                        "deposit_money" to deposit_money,
                        "balance" to balance)
            }
        }

        //考核
        view_layout.me_assess.setOnClickListener{
            if (clickutil.isFastDoubleClick()){
                context!!.startActivity<AssessActivity>()
            }
        }

        //邀请
        view_layout.me_enter.setOnClickListener{
            if (clickutil.isFastDoubleClick()){
                context!!.startActivity<InvitationActivity>()
            }
        }

        //个人主页
        view_layout.me_preson.setOnClickListener{
            if (clickutil.isFastDoubleClick()){
                context!!.startActivity<HomepageActivity>()
            }
        }

        //综合评分
        view_layout.me_synthetical.setOnClickListener{
            if (clickutil.isFastDoubleClick()){
                context!!.startActivity<SyntheticalActivity>()
            }
        }

        //投诉
        view_layout.me_complaint.setOnClickListener{
            if (clickutil.isFastDoubleClick()){
                context!!.startActivity<ComplaintActivity>()
            }
        }

        //设置
        view_layout.me_setting.setOnClickListener{
            if (clickutil.isFastDoubleClick()){
                context!!.startActivity<SettingActivity>()
            }
        }

        //认证
        view_layout.me_refund.setOnClickListener{
            if (clickutil.isFastDoubleClick()){
                context!!.startActivity<ContractorCertificationActivity>()
            }
        }

        //标准
        view_layout.me_standard.setOnClickListener{
            if (clickutil.isFastDoubleClick()){
                context!!.startActivity<StandardActivity>()
            }
        }

        //数据统计
        view_layout.me_count.setOnClickListener{
            if (clickutil.isFastDoubleClick()){
                context!!.startActivity<StatisticsActivity>()
            }
        }

        //金色币
        view_layout.me_Goldlay.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                // Passes the gold value as last shown in me_Gold, so it is only current after a
                // successful response.
                context!!.startActivity<GoldActivity>("goldsum" to goldsum)
            }
        }

    }
}
