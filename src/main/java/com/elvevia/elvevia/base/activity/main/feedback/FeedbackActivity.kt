/*
 * Collects a feedback category, a message and up to three pictures, then sends them to the
 * Master/Cusers/feedback endpoint. Pictures come from a picker grid or the camera and return
 * through onActivityResult into selImageList, which the grid adapter displays. On submit, get
 * resets the upload state and uploads the first picture. Each success callback records its URL and
 * uploads the next picture until all are done, then post joins the URLs and sends the request. The
 * dialog field serves as the progress indicator for both the uploads and the final request.
 */
package com.elvevia.elvevia.base.activity.main.feedback

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.gson.Gson
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.module.dome.ImageService
import com.elvevia.elvevia.base.module.dome.PostImageUtil
import com.elvevia.elvevia.base.module.wxdemo.ImagePickerAdapter
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import com.elvevia.elvevia.base.widget.SelectDialog

/**
 * Acts as the click listener for the picture grid and as the ImageService receiver for the
 * callbacks of the upload helper.
 */
class FeedbackActivity : BaseActivity(), ImagePickerAdapter.OnRecyclerViewItemClickListener,ImageService {


    private var adapter: ImagePickerAdapter? = null
    private var selImageList: ArrayList<ImageItem>? = null //当前选择的所有图片
    /**
     * The adapter reports this position for the add tile, and any other position is treated as an
     * existing picture to preview.
     */
    val IMAGE_ITEM_ADD: Int = -1
    /**
     * onActivityResult checks these request codes to tell picker results from preview results.
     */
    val REQUEST_CODE_SELECT: Int = 100
    val REQUEST_CODE_PREVIEW: Int = 101
    private val maxImgCount = 3               //允许选择图片最大数 默认3

    private var images: ArrayList<ImageItem>? = null
    private lateinit var preferences: SharedPreferences

    /**
     * Defaults to the first option, which matches feed_rb1 being checked in init, and the radio
     * group listener changes it.
     */
    private var type:String = "BUG反馈"

    private val util by lazy { PostImageUtil(this) }


    private var dialog:CustomDialog?=null
    override fun show() {
        dialog?.show()
    }

    /**
     * Index within selImageList of the picture currently being uploaded.
     */
    private var ii:Int=0

    /**
     * Uploaded picture URLs, in the same order as selImageList, and get clears it before each
     * submit.
     */
    private val arr:ArrayList<String> = java.util.ArrayList()

    /**
     * Records one URL, then either finishes or moves on. With three pictures, the first success
     * makes arr size 1 and ii 1 and uploads index 1, and the second uploads index 2. The third
     * makes arr size 3, equal to the list size, so post runs.
     */
    override fun getImageListSucc(url: String) {
        arr.add(url)
        ii++
        if(arr.size==selImageList?.size){
            post(arr)
        }else{
            util.image(selImageList!![ii], this)
        }
    }

    /**
     * No more pictures are uploaded and post is not reached, so the submit stops here.
     */
    override fun getImageListFail(str: String) {
        showToast("图片提交失败，请稍后再试~~")
    }

    override fun hide() {
        dialog?.hide()
    }

    override fun ShowToast(str: String) {
        showToast(str)
    }

    override fun getLayout(): Int = R.layout.feedback_activity

    override fun init() {
        showActionBar("意见反馈", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        findViewById<RadioButton>(R.id.feed_rb1).isChecked = true
        // Holds the access_token that post sends with the request.
        preferences = getSharedPreferences("login", Context.MODE_PRIVATE)
        dialog=CustomDialog(this, R.style.CustomDialog)
        initWidget()
    }

    private fun initWidget() {
        selImageList = ArrayList<ImageItem>()
        adapter = ImagePickerAdapter(1 ,this, selImageList, maxImgCount)
        adapter?.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.recyclerView1).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recyclerView1).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = adapter
    }

    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {

        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names)
        // The dialog is only shown while the activity is not finishing, but it is returned either
        // way.
        if (!this@FeedbackActivity.isFinishing()) {
            dialog.show()
        }

        return dialog
    }

    override fun setListener() {
        findViewById<RadioGroup>(R.id.feed_rg).setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.feed_rb1-> type="BUG反馈"
                R.id.feed_rb2-> type="功能建议"
                R.id.feed_rb3-> type="其他建议"
            }
        }
        findViewById<Button>(R.id.feed_button).setOnClickListener{
            get()
        }
    }


    /**
     * With no pictures this goes straight to post with an empty list. Otherwise it resets arr and
     * ii and uploads the first picture, and getImageListSucc chains the rest.
     */
    private fun get(){


        if(selImageList!=null){
            if(selImageList!!.isEmpty()){
                arr.clear()
                post(arr)
            }else{
                // 重新上传全部图片，丢弃上次提交留下的地址
                arr.clear()
                ii=0
                util.image(selImageList!![ii], this)
            }
        }
    }




    /**
     * Position IMAGE_ITEM_ADD offers camera or album, and any other position opens a preview of
     * the current pictures at that index.
     */
    override fun onItemClick(view: View?, position: Int, type: Int) {//图片选择
        when (position) {
            IMAGE_ITEM_ADD -> {
                val names = ArrayList<String>()

                names.add("拍照")
                names.add("相册")
                showDialog(object : SelectDialog.SelectDialogListener {
                    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                        when (position) {
                            0// 直接调起相机
                            -> {
                                //打开选择,本次允许选择的数量
                                ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                                // With one picture already selected, the limit set above is 3 - 1
                                // = 2.
                                val intent = Intent(this@FeedbackActivity, ImageGridActivity::class.java)
                                intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) // 是否是直接打开相机
                                startActivityForResult(intent, REQUEST_CODE_SELECT)
                            }
                            1 -> {
                                //打开选择,本次允许选择的数量
                                ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                                val intent1 = Intent(this@FeedbackActivity, ImageGridActivity::class.java)
                                startActivityForResult(intent1, REQUEST_CODE_SELECT)
                            }
                        }
                    }
                }, names)
            }
            else -> {
                //打开预览
                val intentPreview = Intent(this, ImagePreviewDelActivity::class.java)
                // The preview receives the adapter's list, and the list it returns replaces
                // selImageList in onActivityResult.
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter?.images as ArrayList<ImageItem>)
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)
            }
        }
    }

    /**
     * Checks the message, joins the picture URLs and sends the feedback. The message check runs
     * here, so when pictures are selected it happens after all of them are uploaded.
     */
    private fun post(arr:ArrayList<String>){
        var image = ""
        if (findViewById<EditText>(R.id.me_feed_message).text.toString() == "") {
            showToast("请填写您的反馈意见");
            return
        }
        // Joins the URLs with commas and no trailing comma, so ["a", "b"] gives "a,b", and an
        // empty list leaves image empty.
        if(arr.size!=0){
            for( i in 0 until arr.size){
                if(i==arr.size-1){
                    image = image + arr[i]
                }else{
                    image = image + arr[i]+","
                }
            }
        }
        val access_token = preferences.getString("access_token", "")
        // The sec header is an MD5 that HttpUtil computes from the endpoint path, the same path
        // passed to AskHead.
        val md5 = HttpUtil.setMD5("Master/Cusers/feedback")

        dialog?.show()
        HttpUtil.putHead("sec", md5)
                .putKeyCode("access_token", access_token)
                .putKeyCode("type",type)
                .putKeyCode("content", findViewById<EditText>(R.id.me_feed_message).text.toString())
                .putKeyCode("img", image)
                .AskHead("Master/Cusers/feedback", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙")
                        // On a request error the screen closes after the toast, and the entered
                        // feedback is discarded.
                        finish()
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        val str = Gson().fromJson(content, Code::class.java)
                        // rspCode 0 means success. 1002 marks the user logged out and opens
                        // LoginActivity. Any other code shows the server message and keeps the
                        // screen open for another try.
                        if (str.header.rspCode == 0) {
                            showToast("反馈成功")
                            finish()
                        } else if (str.header.rspCode == 1002) {
                            showToast(str.header.rspMsg)
                            LoginUtil.setLogin(false)
                            skip(LoginActivity::class.java)
                            finish()
                        } else {
                            showToast(str.header.rspMsg)
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //添加图片返回
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images != null) {
                    // Picker results are added to the existing selection.
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images != null) {
                    // Preview results replace the whole selection, so it matches the list the
                    // preview returns.
                    selImageList?.clear()
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        }
    }
}
