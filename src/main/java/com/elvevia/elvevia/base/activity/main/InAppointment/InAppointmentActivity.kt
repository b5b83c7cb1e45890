/*
 * Lets the user book a visit time with the customer of one order. On start it reads the order id
 * from the intent and the access token from the "login" preferences, then fetches the customer to
 * show their avatar and name. The visit date starts as today and can be changed with a date
 * picker. Booking is sent only after the confirmation checkbox is ticked, and success opens a
 * dialog whose button closes the screen. The call button dials the phone number from the fetched
 * customer data.
 */
package com.elvevia.elvevia.base.activity.main.InAppointment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.bean.ReleaseUser
import com.elvevia.elvevia.base.util.GlideCircle.GlideCircleTransform
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.ShowDialogUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import com.elvevia.elvevia.base.widget.DateDialog

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.inappointment_activity.*

class InAppointmentActivity : BaseActivity() {
    // A loading dialog that is shown before each request and hidden in both callbacks of that
    // request.
    private var dialog: CustomDialog?=null
    // Filled only when the get() response arrives; appointDialog reads the customer phone from it.
    private var body1: ReleaseUser?=null
    override fun getLayout():Int {
        return R.layout.inappointment_activity
    }

    override fun init() {
        showActionBar("预约客户", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Falls back to 0 when the intent carries no "orderId".
        orderId = intent.getIntExtra("orderId",0)
        access_token = perference?.getString("access_token","")!!
        dialog = CustomDialog(this, R.style.CustomDialog)
        get()
        // The default visit date is today's date formatted as yyyy-MM-dd, such as 2000-01-31.
        // post() sends this text unless the picker replaces it.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val date = dateFormat.format(Date())
        appointment_timer.text=date
    }

    private fun get() {
        // The "sec" header is made by HttpUtil.setMD5 from the same path that AskHead requests.
        val sec = HttpUtil.setMD5("Master/Corder/getOrderReleaseUser_v105")
        dialog?.show()
        HttpUtil.putHead("sec", sec)
                .putKeyCode("access_token", access_token)
                .putKeyCode("orderId", orderId.toString())
                .AskHead("Master/Corder/getOrderReleaseUser_v105",
                        object : HttpUtil.OnDataListener {
                            override fun Error(e: String?) {
                                    dialog?.hide()
                                    showToast("系统繁忙，请稍后再试~~")
                            }

                            override fun Success(content: String?) {
                                dialog?.hide()
                                body1= Gson().fromJson(content, ReleaseUser::class.java)
                                // Code 0 fills the header view and the name. Code 401 shows the
                                // server message. Code 1002 signs the user out. Any other code
                                // shows a generic busy message.
                                if (body1?.header?.rspCode==0){
                                    // The default header image is used both while loading and on
                                    // failure, and the result is cropped to a circle.
                                    Glide.with(this@InAppointmentActivity).load(body1?.body?.customerHeadimg)
                                            .placeholder(R.mipmap.appointment_header)
                                            .error(R.mipmap.appointment_header)
                                            .transform(GlideCircleTransform(this@InAppointmentActivity))
                                            .into(appointment_header)
                                    appointment_name.text=body1?.body?.customerName
                                }else if (body1?.header?.rspCode==401){
                                    showToast(body1?.header?.rspMsg!!)
                                }else if (body1?.header?.rspCode==1002){
                                    // session expired: log out and go back to login
                                    showToast(body1?.header?.rspMsg!!)
                                    // The user is marked signed out, the login screen opens, and
                                    // the loading dialog is dismissed rather than hidden because
                                    // this activity is finishing.
                                    LoginUtil?.login=false
                                    skip(LoginActivity::class.java)
                                    dialog?.dismiss()
                                    finish()
                                }else{
                                    showToast("服务器繁忙，请稍后再试~~")
                                }
                            }

                        })
    }

    override fun setListener() {
        appointment_button.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                post()
            }

        })
        appointment_phone.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
               appointDialog()
            }

        })
        appointment_down.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                initDatePicker()
            }

        })
    }
    private lateinit var perference:SharedPreferences
    private var orderId = 0
    private var access_token = ""
    private fun post() {
        // The request is sent only when the box confirming that the time was agreed with the
        // customer is ticked.
        if (!appointment_box.isChecked) {
            showToast("请确认是否和客户预约上门时间")
        } else {
            val sec = HttpUtil.setMD5("Master/Corder/appointmentOrder")
            dialog?.show()
            HttpUtil.putHead("sec", sec)
                    .putKeyCode("access_token", access_token)
                    .putKeyCode("orderId", orderId.toString())
                    .putKeyCode("visitTime", appointment_timer.text.toString())
                    .AskHead("Master/Corder/appointmentOrder",
                            object : HttpUtil.OnDataListener {
                                override fun Error(e: String?) {
                                    dialog?.hide()
                                    showToast("服务器繁忙，请稍后再试~~")
                                }

                                override fun Success(content: String?) {
                                    dialog?.hide()
                                    val body = Gson().fromJson(content, Code::class.java)
                                    // Only code 0 counts as success. Every other code, including
                                    // 1002, just shows the server's message here, with no
                                    // sign-out.
                                    if (body.header.rspCode == 0) {
                                        showdialog()
                                        showToast("预约成功~")
                                    } else {
                                        showToast(body.header.rspMsg)
                                    }
                                }

                            })
        }

    }

    private fun initDatePicker() {

        // The callback writes the chosen date string into appointment_timer, which is the value
        // post() later sends.
        val timePickerDialog = DateDialog(this, "获取当前时间日期", 1, object : DateDialog.InterfaceDateDialog {
            override fun getTime( dateTime: String) {
                appointment_timer.text = dateTime
            }

        })
        // The no-title feature has to be requested before the dialog is shown.
        timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        timePickerDialog.show()

    }
    private fun  appointDialog() {
        // The listener dials the number at once with ACTION_CALL rather than opening the dialer;
        // this depends on the CALL_PHONE permission that AppStartActivity requests.
        ShowDialogUtil.createConfirmDialog(this, "呼叫用户", "确认拨打用户电话", "", 8, View.OnClickListener {
            val data = Uri.parse("tel:" + body1?.body?.customerPhone)
            val intent = Intent(Intent.ACTION_CALL, data)
            startActivity(intent)
        })
    }
    // Builds the booking confirmation dialog, which shows the booked date and ends this screen
    // when its button is pressed.
    private fun showdialog() {
        val timedialog = Dialog(this@InAppointmentActivity)
        timedialog.setContentView(R.layout.appointment_dialog)
        val dialogWindow = timedialog.window
        dialogWindow.setGravity(Gravity.CENTER)
        dialogWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.dialog_style))
        timedialog.findViewById<TextView>(R.id.appointment_dialog_timer).text = appointment_timer.text.toString()
        val m = windowManager
        val d = m.defaultDisplay
        val p = dialogWindow.attributes
        // The dialog is 80% of the display width; for example, a 1080 px display gives a width of
        // 864 px.
        p.width = (d.width * 0.8).toInt()
        dialogWindow.attributes = p

        timedialog.show()
        // Dismisses the dialog first, then finishes the activity, so the user returns to the
        // previous screen.
        timedialog.findViewById<TextView>(R.id.appointment_dialog_button).setOnClickListener(View.OnClickListener {
            timedialog.dismiss()
            finish()
        })
    }

}
