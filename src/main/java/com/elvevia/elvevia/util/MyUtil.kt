/*
 * Provides dialog helpers: one offers navigation in whichever installed map apps exist, one shows
 * a picture, and one is a date picker that writes the chosen day into a TextView. Each call builds
 * a new Dialog or picker, and no state is kept between calls. showMap parses its coordinate string
 * once, and every click listener reuses that result. initDatePicker uses getOldDate to work out
 * its second bound.
 */
package com.elvevia.elvevia.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.elvevia.elvevia.R
import com.elvevia.elvevia.widget.CustomDatePicker
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object MyUtil {

    //显示导航界面
    fun showMap(
        activity: Activity,
        context: Context,
        location: String,
        locationcity: String,
    ) {
        // location must hold at least two comma-separated numbers, and each navigation call passes
        // loc[1] before loc[0]. A missing or non-numeric part shows a toast and no dialog opens.
        val loc = location.split(",")
        if (loc.size < 2 || loc[0].toDoubleOrNull() == null || loc[1].toDoubleOrNull() == null) {
            Toast.makeText(activity, "暂无位置信息~", Toast.LENGTH_LONG).show()
            return
        }
        // The view is inflated with no parent, so its size comes from setContentView instead: full
        // width and content height.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_location, null)
        val dialog = Dialog(context, R.style.transparentFrameWindowStyle)
        dialog.setContentView(
            view,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        val window = dialog.window
        window!!.setWindowAnimations(R.style.anim_style)
        // The window's own attributes are edited and then pushed back through
        // onWindowAttributesChanged. This sets full width, content height, x at 0 and y at the
        // display height in pixels.
        val lp = window.attributes
        lp.x = 0 // 新位置X坐标
        lp.y = activity.windowManager.defaultDisplay.height // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
        dialog.onWindowAttributesChanged(lp)
        dialog.setCanceledOnTouchOutside(true)
        val gdview = dialog.findViewById<View>(R.id.dialog_location_gd)
        val bdview = dialog.findViewById<View>(R.id.dialog_location_bd)
        val txview = dialog.findViewById<View>(R.id.dialog_location_tx)
        val cancel = dialog.findViewById<View>(R.id.dialog_location_cancel)
        // Each option is hidden when its app is missing. Its listener is still set below, but a
        // GONE view gets no taps.
        if (!MapUtil.isGdMapInstalled()) {
            gdview.visibility = View.GONE
        }
        if (!MapUtil.isBaiduMapInstalled()) {
            bdview.visibility = View.GONE
        }
        if (!MapUtil.isTencentMapInstalled()) {
            txview.visibility = View.GONE
        }
        //调起高德地图导航
        gdview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ClickUtils().isFastDoubleClick()) {
                    MapUtil.openGaoDeNavi(
                        activity,
                        0.0,
                        0.0,
                        "当前位置",
                        loc[1].toDouble(),
                        loc[0].toDouble(),
                        locationcity
                    )
                    dialog.dismiss()
                }
            }
        })
        //调起百度地图导航
        bdview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // This uses the same gate and the same arguments as the 高德 option, but sends them
                // to the Baidu helper.
                if (ClickUtils().isFastDoubleClick()) {
                    MapUtil.openBaiDuNavi(
                        activity,
                        0.0,
                        0.0,
                        "当前位置",
                        loc[1].toDouble(),
                        loc[0].toDouble(),
                        locationcity
                    )
                    dialog.dismiss()
                }
            }
        })
        //调起腾讯地图导航
        txview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // This uses the same gate and the same arguments, but sends them to the Tencent
                // helper.
                if (ClickUtils().isFastDoubleClick()) {
                    MapUtil.openTencentMap(
                        activity,
                        0.0,
                        0.0,
                        "当前位置",
                        loc[1].toDouble(),
                        loc[0].toDouble(),
                        locationcity
                    )
                    dialog.dismiss()
                }
            }
        })
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        // If all three options are hidden, the built dialog is never shown and only the toast
        // appears. So the dialog opens only when at least one map app is installed.
        if (gdview.visibility == View.GONE && bdview.visibility == View.GONE && txview.visibility == View.GONE) {
            Toast.makeText(activity, "您的手机未安装导航软件~", Toast.LENGTH_LONG).show();
        } else {
            dialog.show()
        }
    }

    //查看大图
    fun showImageDialog(activity: Context, image: String) {
        // Each call makes a new dialog. Glide loads the image string into the layout's ImageView
        // in the background, so the dialog can open before the picture arrives.
        val dlg = Dialog(activity, R.style.ImageloadingDialogStyle)
        dlg.setContentView(R.layout.view_lookimage)
        val imageView = dlg.findViewById<ImageView>(R.id.Lookimageview)
        Glide.with(activity).load(image).into(imageView)
        dlg.setCanceledOnTouchOutside(true)
        val window = dlg.window
        val lp: WindowManager.LayoutParams = window!!.attributes
        lp.x = 0 // 新位置X坐标
        lp.y = 40 // 新位置Y坐标
        dlg.onWindowAttributesChanged(lp)
        // Tapping the picture closes the viewer, just as tapping outside it does.
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dlg.dismiss()
            }
        })
        dlg.show()
    }


    fun initDatePicker(v:TextView,context: Context) {
        // The picker gets two bounds, both formatted as yyyy-MM-dd HH:mm. The first is the current
        // time and the second is getOldDate(1), the start of the same month one year ahead.
        val customDatePicker11 = CustomDatePicker(context, object :
            CustomDatePicker.ResultHandler {
            override fun handle(time: String) {
                // The result is split on spaces and only the first piece is kept. For example,
                // "2030-01-05 08:30" becomes "2030-01-05", so the TextView shows only the date.
                val timeList = time.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                v.text = timeList[0]
            }
        }, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date()), SimpleDateFormat(
            "yyyy-MM-dd HH:mm",
            Locale.CHINA
        ).format(getOldDate(1)))
        customDatePicker11.showSpecificTime(false); // 是否显示时分
        customDatePicker11.setIsLoop(false); // 是否循环滚动
        // The picker opens with the current time selected, in the same format as the bounds.
        val data2 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
        customDatePicker11.show(data2)
    }

    /**
     * distanceDay is added to the year, not the day. The date is then formatted as yyyy.MM and
     * parsed back, which drops the day and the time. The result is midnight on day 1 of the
     * current month, distanceDay years away, in the default time zone. For example, a call in
     * month 5 of year Y with 1 returns 00:00 on day 1 of month 5 of Y+1.
     */
    fun getOldDate(distanceDay: Int): Date {
        val dft = SimpleDateFormat("yyyy.MM")
        val beginDate = Date()
        val date = Calendar.getInstance()
        date.time = beginDate
        date[Calendar.YEAR] = date[Calendar.YEAR] + distanceDay
        var endDate: Date? = null
        try {
            // If parsing throws, the stack trace is printed, endDate stays null, and the !! below
            // then throws NullPointerException.
            endDate = dft.parse(dft.format(date.time))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return endDate!!
    }



}
