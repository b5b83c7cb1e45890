/*
 * steadapter wraps a list of Demandimg in an anonymous RecyclerView adapter whose rows are plain
 * ImageViews built in code rather than from a layout. Each row loads its own thumbnail URL, and
 * any tap sends the full-size URLs of the whole list, in list order, under the "list" extra.
 */
package com.elvevia.elvevia.adapter

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.elvevia.elvevia.activity.ImageActivity
import com.elvevia.elvevia.bean.Demandimg

/**
 * Builds the horizontal thumbnail row of an order's demand images; tapping one opens ImageActivity
 * over all the full-size URLs.
 */
class ImageLookAdapter {
    fun steadapter(list: List<Demandimg>, activity: Activity): RecyclerView.Adapter<*> {
        return object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // 80 dp converted to pixels by screen density, e.g. 80 × 2.0 = 160 px square, with
                // a right margin of an eighth of that, 20 px.
                val size = (80 * activity.resources.displayMetrics.density).toInt()
                val image = ImageView(activity)
                val params = RecyclerView.LayoutParams(size, size)
                params.rightMargin = size / 8
                image.layoutParams = params
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                // An empty anonymous holder is enough, because the row is the ImageView itself and
                // is reached through itemView.
                return object : RecyclerView.ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                Glide.with(activity).load(list[position].img_thumb_url).into(holder.itemView as ImageView)
                holder.itemView.setOnClickListener {
                    // The URL list is rebuilt on each tap from the list captured by steadapter;
                    // only the URLs go into the intent, not the tapped position.
                    val urls = ArrayList<String>()
                    for (item in list) {
                        urls.add(item.img_url)
                    }
                    activity.startActivity(Intent(activity, ImageActivity::class.java).putStringArrayListExtra("list", urls))
                }
            }

            override fun getItemCount(): Int {
                return list.size
            }
        }
    }
}
