package com.elvevia.elvevia.base

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.elvevia.elvevia.App

abstract class BaseFragment : Fragment() {
    lateinit var view_layout: View
    abstract fun init()
    abstract fun setListener()
    abstract fun getLayout(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view_layout = inflater.inflate(getLayout(), container, false)
        return view_layout
    }

    /**
     * Runs once the layout is inflated, so init() and setListener() can find views; init() always
     * runs before listeners are attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setListener()
    }

    /**
     * Shows a long toast unless a duration is given.
     */
    fun showToast(string: String, time: Int = Toast.LENGTH_LONG) {
        Toast.makeText(context, string, time).show()
    }

    fun <T> skip(clazz: Class<T>) {
        // Same as BaseActivity.skip: the target becomes the only activity and the access token
        // is emptied before it starts.
        val intent = Intent(context, clazz).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        App.access_token = ""
        startActivity(intent)
    }
}
