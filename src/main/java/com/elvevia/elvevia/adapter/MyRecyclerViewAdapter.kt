/*
 * Base RecyclerView adapter that inflates the same layout resource for every item and wraps it in
 * a ViewHolder built with the context. All binding is left to a subclass's initialise, which gets
 * the holder, the item at that position and the position.
 */
package com.elvevia.elvevia.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elvevia.elvevia.module.viewHolder.ViewHolder

abstract class MyRecyclerViewAdapter<T>(var list : List<T>,val context: Context, val layout: Int) : RecyclerView.Adapter<ViewHolder>() {


    private val inflater : LayoutInflater
    init {
        inflater = LayoutInflater.from(context)
    }

    interface OnItemClickLitener {
        fun onItemClick(view: View, position: Int)
    }

    private var mOnItemClickLitener: MyRecyclerViewAdapter.OnItemClickLitener? = null

    /**
     * Called on every bind, including binds of recycled holders, so an implementation should set
     * every view it changes.
     */
    abstract fun initialise(view_holder: ViewHolder, item: T, position: Int)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = inflater.inflate(layout, parent, false)
        return ViewHolder(inflate, context)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        initialise(holder!!, list[position], position)
    }


    fun setOnItemClickLitener(mOnItemClickLitener: MyRecyclerViewAdapter.OnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener
    }
}
