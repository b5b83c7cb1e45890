/*
 * Runs a 60-second resend countdown on a button. Every second it disables the button, greys it and
 * shows the seconds left. When the countdown ends it restores the caller's background, text and
 * color. Each call starts a new timer and keeps no reference to it, so the countdown cannot be
 * cancelled from here.
 */
package com.elvevia.elvevia.util

import android.app.Activity
import android.os.CountDownTimer
import android.widget.Button
import com.elvevia.elvevia.R

object SendCodeTimerUtil {
//第一个参数是总的时间，第二个参数是得到每次改变的时间间隔，如果设置为1000表示，每隔一秒就会执行一次 onTick()方法
    fun myTimer(context: Activity,button:Button,back:Int,text:String,textcolor:Int,endcolor:Int){

        // For 60,000 ms at a 1,000 ms interval, a tick with millisUntilFinished at 59,400 shows
        // 59, because integer division truncates.
        val timer1 = object : CountDownTimer(60 * 1000.toLong(), 1000) {
            override fun onFinish() {
                // back, textcolor and endcolor are resource ids, not color or drawable values.
                button.setBackgroundDrawable(context.resources.getDrawable(back))
                button.isEnabled = true
                button.text = text
                button.setTextColor(context.resources.getColor(textcolor))
            }

            override fun onTick(millisUntilFinished: Long) {

                button.isEnabled = false
                button.setBackgroundDrawable(context.resources.getDrawable(R.drawable.code_gray_button))
                button.setTextColor(context.resources.getColor(endcolor))
                button.text = (millisUntilFinished / 1000).toString()+ "s后重新获取"

            }
        }
        timer1.start()
    }



}
