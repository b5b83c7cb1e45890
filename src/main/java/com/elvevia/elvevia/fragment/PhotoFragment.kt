/*
 * Builds one fragment per image URL: newInstance stores the URL in the arguments so it is kept
 * when the fragment is re-created, and onCreateView loads it with Glide into a new PhotoView.
 */
package com.elvevia.elvevia.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide

import uk.co.senab.photoview.PhotoView

/**
 * One page of ImageActivity: the image at the "url" argument, zoomable.
 */
class PhotoFragment : Fragment() {

    companion object {
        fun newInstance(url: String): PhotoFragment {
            val fragment = PhotoFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val photo = PhotoView(context)
        // arguments is null when the fragment is made without newInstance, and Glide then gets a
        // null URL.
        Glide.with(this).load(arguments?.getString("url")).into(photo)
        return photo
    }
}
