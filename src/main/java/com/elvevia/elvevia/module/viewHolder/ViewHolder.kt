/*
 * Wraps one row view and implements Holder, so adapters fill rows by view id through chained
 * setters. Each call searches the row with findViewById at call time, so the id must exist in the
 * row's layout and the view must be of the cast type, or the call fails. Several setters differ
 * only in name: the background and visibility ones each come in more than one spelling.
 */
package com.elvevia.elvevia.module.viewHolder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jalrilor.jalrilor.widget.Holder

/**
 * Row holder shared by the list adapters (HomeBaseAdapter) and the RecyclerView adapters. Every
 * setter looks the view up by id and returns the holder, so calls can be chained.
 */
class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view), Holder {

    /**
     * Searches under itemView on every call; nothing is cached, so repeated setters on one id each
     * search the row again.
     */
    override fun bind(id: Int): View {
        return itemView.findViewById(id)
    }

    override fun setText(id: Int, context: String): ViewHolder {
        (bind(id) as TextView).text = context
        return this
    }

    /**
     * Only ever makes the view visible; setTextgone or setStatus hide it again.
     */
    override fun setImagevisi(id: Int): ViewHolder {
        bind(id).visibility = View.VISIBLE
        return this
    }

    override fun setTextvisi(id: Int, visibility: Int): ViewHolder {
        bind(id).visibility = visibility
        return this
    }

    override fun setTextgone(id: Int): ViewHolder {
        bind(id).visibility = View.GONE
        return this
    }

    /**
     * did is a drawable or colour resource id, unlike settextcolor.
     */
    override fun setbackcolor(id: Int, did: Int): ViewHolder {
        bind(id).setBackgroundResource(did)
        return this
    }

    /**
     * did is a packed colour value, not a resource id, because setTextColor(int) takes the colour
     * itself.
     */
    override fun settextcolor(id: Int, did: Int): ViewHolder {
        (bind(id) as TextView).setTextColor(did)
        return this
    }

    override fun setClickListener(id: Int, onClickListener: View.OnClickListener): ViewHolder {
        bind(id).setOnClickListener(onClickListener)
        return this
    }

    override fun setImage(id: Int, did: Int): ViewHolder {
        (bind(id) as ImageView).setImageResource(did)
        return this
    }

    override fun glideimage(id: Int, url: String): ViewHolder {
        // Glide is started with the holder's context, so the load follows that context's
        // lifecycle.
        Glide.with(context).load(url).into(bind(id) as ImageView)
        return this
    }

    /**
     * Same as the three-argument glideimage: url is loaded with did shown as placeholder until the
     * image arrives.
     */
    override fun Glideimage(id: Int, url: String, did: Int): ViewHolder {
        return glideimage(id, url, did)
    }

    fun glideimage(id: Int, url: String, placeholder: Int): ViewHolder {
        Glide.with(context).load(url).placeholder(placeholder).into(bind(id) as ImageView)
        return this
    }

    /**
     * status goes straight to setVisibility, so it takes View.VISIBLE, INVISIBLE or GONE, as
     * setTextvisi and setVisble do.
     */
    override fun setStatus(rid: Int, status: Int): ViewHolder {
        bind(rid).visibility = status
        return this
    }

    fun setVisble(id: Int, visibility: Int): ViewHolder {
        bind(id).visibility = visibility
        return this
    }

    /**
     * setBackgrond, setBackGrand and setbackcolor all do the same thing under different names.
     */
    fun setBackgrond(id: Int, resId: Int): ViewHolder {
        bind(id).setBackgroundResource(resId)
        return this
    }

    fun setBackGrand(id: Int, resId: Int): ViewHolder {
        bind(id).setBackgroundResource(resId)
        return this
    }

    /**
     * Works for any CompoundButton, such as CheckBox or Switch.
     */
    fun setCheck(id: Int, checked: Boolean): ViewHolder {
        (bind(id) as CompoundButton).isChecked = checked
        return this
    }

    fun setEnable(id: Int, enabled: Boolean): ViewHolder {
        bind(id).isEnabled = enabled
        return this
    }
}
