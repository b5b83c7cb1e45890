package com.jalrilor.jalrilor.widget

import android.view.View

/**
 * @content: 接口，在Holder中的实现方法
 */
interface Holder {

    fun bind(id: Int): View

    /**设置文字，ID，文本值*/
    fun setText(id: Int, context: String): Holder

    /**显示控件ID*/
    fun setImagevisi(id: Int): Holder

    //TextView 设置是否显示
    fun setTextvisi(id: Int, visibility: Int = View.GONE): Holder


    //TextView 设置是否显示
    fun setTextgone(id: Int): Holder

    //设置背景颜色 参1 id 控件id 参2：did 颜色id
    fun setbackcolor(id: Int, did: Int): Holder

    //设置文字颜色 参1 id 控件id 参2：did 颜色id
    fun settextcolor(id: Int, did: Int): Holder

    //设置监听
    fun setClickListener(id: Int, onClickListener: View.OnClickListener): Holder

    //设置图片显示
    fun setImage(id: Int, did: Int): Holder

    //glide 显示网络图片
    fun glideimage(id: Int, url: String): Holder

    fun Glideimage(id: Int, url: String, did: Int): Holder



    /**
     * 设置显示状态，
     * @param rid 控件
     * @param status 状态
     */
    fun setStatus(rid:Int,status:Int):Holder
}
