/*
 * Lists the chosen images in a RecyclerView and, while there are fewer than maxImgCount, appends
 * an empty ImageItem that is drawn as an "add" cell. setImages copies the input and pads it, and
 * getImages strips the padding back off. Each view holder records the clicked position, -1 for the
 * add cell, and passes it with the adapter's type to one listener, which can then serve several
 * adapters.
 */
package com.elvevia.elvevia.module.wxdemo

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.elvevia.elvevia.R

/**
 * 适配选中的图片列表
 */
class ImagePickerAdapter(private val type: Int, private val mContext: Context, data: List<ImageItem>?, private val maxImgCount: Int) : RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Copy of the images, possibly ending with the placeholder item.
     */
    private var mData: MutableList<ImageItem>? = null
    /**
     * True exactly when the last element of mData is the placeholder.
     */
    private var isAdded: Boolean = false
    private var listener: OnRecyclerViewItemClickListener? = null

    fun getImages(): List<ImageItem>? {
        // With the placeholder, this returns a fresh copy minus the last item (3 images plus the
        // add cell gives 3); without it, it returns mData itself.
        return if (isAdded!!) ArrayList(mData!!.subList(0, mData!!.size - 1)) else mData
    }

    /**
     * Kotlin runs initializers in textual order, so this block must stay below the property
     * declarations; placed above them, the `mData = null` initializer would wipe the list set
     * here.
     */
    init {
        setImages(data)
    }

    fun setImages(data: List<ImageItem>?) {
        this.mData = ArrayList(data)
        // itemCount reads the new copy's size: with maxImgCount 9, 4 images become 5 items, while
        // 9 images get no add cell.
        if (itemCount < maxImgCount) {
            mData!!.add(ImageItem())
            isAdded = true
        } else {
            isAdded = false
        }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    interface OnRecyclerViewItemClickListener {
        fun onItemClick(view: View?, position: Int, type: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedPicViewHolder {
        return SelectedPicViewHolder(mInflater.inflate(R.layout.list_item_image, parent, false))
    }

    override fun onBindViewHolder(holder: SelectedPicViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return mData!!.size
    }

    inner class SelectedPicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val iv_img: ImageView = itemView.findViewById(R.id.iv_img)
        /**
         * -1 means the add cell, otherwise the adapter position bound last.
         */
        private var clickPosition: Int = 0

        fun bind(position: Int) {
            itemView.setOnClickListener(this)
            val item = mData!![position]
            if (isAdded && position == itemCount - 1) {
                iv_img.setImageResource(R.drawable.selector_image_add)
                clickPosition = -1
            } else {
                // mContext is cast to Activity, so the adapter must be built with an Activity
                // context; width and height are passed as 0.
                ImagePicker.getInstance().imageLoader.displayImage(mContext as Activity, item.path, iv_img, 0, 0)
                clickPosition = position
            }
        }

        override fun onClick(v: View) {
            // With no listener registered, clicks do nothing.
            if (listener != null) listener!!.onItemClick(v, clickPosition, type)
        }
    }
}
