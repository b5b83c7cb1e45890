/*
 * Lets the user pick a feedback type, type a message and attach up to three images, then submits
 * them to the m_api/User/userFeedBack endpoint. Images come back from ImagePicker through
 * onActivityResult into selImageList, which the grid adapter also holds. On submit, Feed uploads
 * them one at a time through PostImageUtil. Each success callback appends to arr and starts the
 * next upload until every image is done, and then post joins the URLs and sends the request. The
 * loading dialog, arr and the index ii are shared across these callbacks, so arr must be empty
 * when a submission starts.
 */
package com.elvevia.elvevia.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.AdapterView
import android.widget.RadioGroup

import com.google.gson.Gson
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.bean.Imagess
import com.elvevia.elvevia.module.GlideCircle.ImageService
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.wxdemo.ImagePickerAdapter
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.PostImageUtil
import com.elvevia.elvevia.widget.LoadinDialog
import com.elvevia.elvevia.widget.SelectDialog

import kotlinx.android.synthetic.main.feedback_activity.*

import java.io.File

/**
 * 意见反馈
 */
class FeedbackActivity : BaseActivity(), ImagePickerAdapter.OnRecyclerViewItemClickListener, ImageService {
    override fun getLayout(): Int {
        return R.layout.feedback_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("意见反馈", "")
        // post reads the access_token from this "login" store.
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Keeps the checked button in line with the default value of type.
        feed_rb1.isChecked = true
        initWidget()
    }

    /**
     * 初始化Widegt
     */
    private fun initWidget() {
        selImageList = ArrayList()
        // The adapter gets the same selImageList reference and maxImgCount, so later changes are
        // pushed back with setImages.
        adapter = ImagePickerAdapter(
            1,
            this,
            selImageList,
            maxImgCount
        )
        adapter?.setOnItemClickListener(this)
        // Four columns, so the three images and the add slot fit on one row.
        recyclerView1.layoutManager = GridLayoutManager(this, 4)
        recyclerView1.setHasFixedSize(true)
        recyclerView1.adapter = adapter
    }

    override fun onItemClick(view: View?, position: Int, type: Int) {
        // Nothing happens unless isFastDoubleClick() returns true, and the nested dialog handler
        // applies the same check again.
        if (clickutil.isFastDoubleClick() == true) {
            // A position equal to IMAGE_ITEM_ADD (-1) is treated as the add slot, and any other
            // position opens the preview of the selected images.
            if (position == IMAGE_ITEM_ADD) {
                val names = ArrayList<String>()
                names.add("拍照")
                names.add("相册")
                showDialog(object : SelectDialog.SelectDialogListener {
                    override fun onItemClick(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        if (clickutil.isFastDoubleClick() == true) {
                            when (position) {
                                0 -> { // 直接调起相机
                                    // Allows only the remaining slots, so with one image already
                                    // chosen the picker accepts 3 - 1 = 2 more.
                                    ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                                    val intent = Intent(this@FeedbackActivity, ImageGridActivity::class.java)
                                    intent.putExtra("TAKE", true)
                                    startActivityForResult(intent, REQUEST_CODE_SELECT)
                                }
                                1 -> {
                                    ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                                    val intent1 = Intent(this@FeedbackActivity, ImageGridActivity::class.java)
                                    startActivityForResult(intent1, REQUEST_CODE_SELECT)
                                }
                            }
                        }
                    }
                }, names)

            } else {
                val intent = Intent(this@FeedbackActivity, ImagePreviewDelActivity::class.java)
                // The preview can delete images, and its result arrives as RESULT_CODE_BACK and
                // replaces the whole list in onActivityResult.
                intent.putExtra(
                    ImagePicker.EXTRA_IMAGE_ITEMS,
                    adapter?.getImages() as ArrayList<com.lzy.imagepicker.bean.ImageItem>
                )
                intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
                intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
                startActivityForResult(intent, REQUEST_CODE_PREVIEW)
            }
        }

    }

    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names)
        // The dialog is not shown once the activity is finishing, but it is still built and
        // returned.
        if (!this@FeedbackActivity.isFinishing) {
            dialog.show()
        }
        return dialog
    }

    private var selImageList: ArrayList<ImageItem>? = null
    private var adapter: ImagePickerAdapter? = null
    val IMAGE_ITEM_ADD = -1
    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101
    private val clickutil: ClickUtils = ClickUtils()
    private var images: ArrayList<ImageItem>? = null
    private val util: PostImageUtil by lazy {
        PostImageUtil(this)
    }

    /**
     * Upload success callback. arr and ii grow together, so ii is the next index into
     * selImageList. With three images: image 0 succeeds (arr 1, ii 1, upload image 1), image 1
     * succeeds (arr 2, ii 2, upload image 2), image 2 succeeds (arr 3 equals 3, post). Results
     * stay in selection order because each upload starts only after the previous one succeeds.
     */
    override fun getImageListSucc(url: Imagess.Body) {
        arr.add(url)
        ii++
        val size: Int = arr.size
        if (selImageList != null && size==selImageList!!.size){
            post(arr)
        }else{
            val path = selImageList?.get(ii)?.path
            val file = File(path)
            util.image(file, this, 0)
        }
    }

    /**
     * Clears the partial results so the next submit starts uploading from an empty arr.
     */
    override fun getImageListFail(str: String) {
        dialog?.hide()
        arr.clear()
        showToast("图片提交失败，请稍后再试~")
    }
    override fun getAuth(): String {
        return "123456"
    }

    override fun getW(): String {
        return "150"
    }

    override fun getH(): String {
        return "80"
    }

    /**
     * Hides the loading dialog before the toast, so a message from PostImageUtil does not leave
     * the spinner on screen.
     */
    override fun ShowToast(str: String) {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog?.hide()
            }
        }
        showToast(str)
    }
    /**
     * Upload results gathered during one submission. It is cleared after a failed upload and after
     * the server's reply.
     */
    private val arr: ArrayList<Imagess.Body> = ArrayList()
    private var ii = 0
    private val maxImgCount = 3
    private var dialog: Dialog? = null
    private var perference: SharedPreferences? = null
    /**
     * Sent as the "type" field and changed by the radio group.
     */
    private var type = "BUG反馈"
    override fun setListener() {
        feed_rg.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.feed_rb1 -> {
                        type = "BUG反馈"
                    }
                    R.id.feed_rb2 -> {
                        type = "功能建议"
                    }
                    R.id.feed_rb3 -> {
                        type = "其他建议"
                    }
                }
            }

        })
        feed_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickutil.isFastDoubleClick()) {
                    Feed()
                }
            }

        })
    }

    /**
     * Rejects an empty message. Otherwise it replaces any earlier loading dialog and either starts
     * the upload chain at index 0 or, with no images, posts arr as it is, which should be empty at
     * that point.
     */
    private fun Feed() {
        if (feed_message.text.toString() == "") {
            showToast("请输入要反馈的意见~")
        } else {
            dialog?.dismiss()
            dialog = LoadinDialog.show(this, "提交中")
            if (selImageList != null) {
                if (!selImageList!!.isEmpty()) {
                    ii = 0
                    val path = selImageList!![ii].path
                    val file = File(path)
                    util.image(file, this, 0)
                } else {
                    post(arr)
                }
            }
        }
    }

    /**
     * Builds the comma-separated "img" value: URLs a, b, c become "a,b,c", and an empty arr gives
     * "".
     */
    private fun post(arr: ArrayList<Imagess.Body>) {
        val access_token: String? = perference?.getString("access_token", "")
        var introduce_img = ""
        if (arr.size != 0){
            for (i in arr.indices) {
                introduce_img += if (i == arr.size-1){
                    arr[i].url
                }else {
                    arr[i].url + ","
                }
            }

        }
        // No request is made when no access_token string is available, and the loading dialog is
        // then left showing.
        if (access_token != null) {
            // The "sec" header is the setMD5 result of the same endpoint path that is passed to
            // AskHead.
            HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userFeedBack"))
                .putKeyCode(
                    "access_token",
                    access_token
                )
                .putKeyCode("type", type)
                .putKeyCode("content", feed_message.text.toString())
                .putKeyCode("img",introduce_img)
                .AskHead("m_api/User/userFeedBack", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        arr.clear()
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        // arr is cleared on both outcomes so a later resubmit does not send the
                        // same URLs twice.
                        arr.clear()
                        val data: Code = Gson().fromJson(content,
                            Code::class.java)
                        // 0 means success and closes the screen. 401 only shows the server's
                        // message. 1002 shows it and goes to login. Any other code gets a generic
                        // busy message.
                        if (data.header.rspCode == 0) {
                            showToast("提交成功，我们会正确对待您的问题给您答复~")
                            finish()
                        } else if (data.header.rspCode == 401){
                            showToast(data.header.rspMsg)
                        } else if (data.header.rspCode == 1002){
                            showToast(data.header.rspMsg)
                            skip(LoginActivity::class.java)
                        }else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_CODE_ITEMS comes from the picker and appends to the list. RESULT_CODE_BACK comes
        // from the preview and replaces the list with what remains after deletions.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images != null) {
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images != null) {
                    selImageList?.clear()
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any loading dialog still showing so it does not outlive the activity's window.
        dialog?.dismiss()
    }
}
