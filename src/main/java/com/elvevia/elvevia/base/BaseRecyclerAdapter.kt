/*
 * Generic RecyclerView adapter that inflates one item layout for every row and passes each item to
 * the subclass's initialise(). An optional header view, stored under key 0, takes position 0 with
 * its own view type and shifts list items down by one.
 */
package com.elvevia.elvevia.base

import android.content.Context
import android.support.v4.util.SparseArrayCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elvevia.elvevia.module.viewHolder.ViewHolder

abstract class BaseRecyclerAdapter<T>(val context: Context, var list: List<T>, val layout: Int) : RecyclerView.Adapter<ViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    abstract fun initialise(holder: ViewHolder, item: T, position: Int)
    /**
     * View type for the header; it must differ from the default 0 used for list rows.
     */
    private val head: Int = 10000
    private var view: View? = null
    private val head_view = SparseArrayCompat<View>()


    override fun getItemCount(): Int {

        // With a header and 3 items this gives 4.
        return list.size + head_view.size()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Header rows are not bound; they keep the view as added.
        if (head_view.get(position) != null)
        else initialise(holder, getItem(position), position)

    }

     fun getItem(position: Int): T {
        // With a header, position 2 maps to list[1]; without one, to list[2].
        if (head_view.get(0) != null) {
            return list[position - 1]
        }
        return list[position]
    }


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val holder: ViewHolder
        if (viewType == head) {
            // The same header view instance given to addHead is used.
            holder = ViewHolder(head_view.get(0)!!, context)
        } else {
            holder = ViewHolder(inflater.inflate(layout, parent, false), context)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {

        return if (head_view.get(position) != null) head
        else super.getItemViewType(position)
    }

    fun addHead(view: View) {
        // Key 0 ties the header to position 0; a second call replaces it.
        head_view.append(0, view)
    }
}
