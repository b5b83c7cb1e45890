/*
 * Runs the pickup-acceptance screen for one order. The user marks the goods as normal or abnormal.
 * An abnormal result needs a reason and at least one photo, up to four. Submitting an abnormal
 * result uploads the photos one at a time through PostImageUtil, whose results come back through
 * the ImageService callbacks. Each returned URL is collected in arr, and post sends the inspection
 * request only once every selected photo is uploaded. A normal result skips uploading and posts at
 * once. The submit button is locked during submission and unlocked again on every failure path.
 * onActivityResult keeps the photo list in step with the picker and preview screens.
 */
package com.elvevia.elvevia.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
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
import com.elvevia.elvevia.widget.ForbidEmojiEditText
import com.elvevia.elvevia.widget.LoadinDialog
import com.elvevia.elvevia.widget.OfferDialogUtil
import com.elvevia.elvevia.widget.SelectDialog

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

class SignActivity : BaseActivity(), ImagePickerAdapter.OnRecyclerViewItemClickListener, ImageService {
    private var selImageList: ArrayList<ImageItem>? = null // 当前选择的所有图片
    private var adapter: ImagePickerAdapter? = null // 图片九宫格展示的适配器
    /**
     * Position compared in onItemClick; when it matches, the camera/album chooser opens instead of
     * the photo preview.
     */
    val IMAGE_ITEM_ADD = -1
    /**
     * Request code for the picker screens; onActivityResult appends returned photos only under
     * this code.
     */
    val REQUEST_CODE_SELECT = 100
    /**
     * Read from the launching intent in init, defaulting to 0 when absent, and sent as order_id by
     * post.
     */
    private var order_id: Int = 0
    var inspection_result: Int = 1//1是正常 2是异常
    /**
     * The "login" preferences; post reads access_token from here and assumes init has already
     * assigned it.
     */
    private var perference: SharedPreferences? = null
    /**
     * Last list returned by the picker or preview screen before it is copied into selImageList.
     */
    private var images: ArrayList<ImageItem>? = null

    /**
     * Called once per uploaded photo. ii is advanced before the check, so it then indexes the next
     * photo to send. With three photos, the first success leaves one entry in arr and uploads
     * index 1. The second uploads index 2. After the third, arr.size equals 3, so post runs.
     */
    override fun getImageListSucc(url: Imagess.Body) {
        arr.add(url)
        ii++
        val size = arr.size
        if (selImageList != null && size == selImageList!!.size) {
            post(arr)
        } else {
            util.image(
                File(selImageList!![ii].path),
                this@SignActivity,
                0
            )
        }
    }

    /**
     * A failed upload aborts the whole submission: arr is emptied so a retry starts again from the
     * first photo, and the button is unlocked.
     */
    override fun getImageListFail(str: String) {
        arr.clear()
        dialog?.hide()
        findViewById<Button>(R.id.sign_button).text = "提交"
        findViewById<Button>(R.id.sign_button).isEnabled = true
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
     * Messages coming through ImageService also end the loading state, so the spinner does not
     * stay up behind the toast.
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
     * Loading dialog for the current submission; getImage dismisses the previous one before
     * creating a new one.
     */
    var dialog: Dialog? = null
    override fun getLayout(): Int = R.layout.sign_activity
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("提货验收", "")

        perference = getSharedPreferences("login", Context.MODE_PRIVATE)

        order_id = intent.getIntExtra("order_id", 0)

        initWidget()
    }

    private fun initWidget() {
        selImageList = ArrayList<ImageItem>()

        // The adapter is given the same selImageList instance that onActivityResult later updates,
        // capped at maxImgCount photos.
        adapter = ImagePickerAdapter(1, this, selImageList, maxImgCount)
        adapter?.setOnItemClickListener(this)

        // Four columns against a maximum of four photos keeps every thumbnail in one row.
        findViewById<RecyclerView>(R.id.sign_image).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.sign_image).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.sign_image).adapter = adapter
    }

    /**
     * Upload results in the order the photos were sent; post joins them, and arr is cleared after
     * every request outcome.
     */
    private val arr = ArrayList<Imagess.Body>()


    /**
     * Created on first use, by getImage or getImageListSucc.
     */
    private val util by lazy {
        PostImageUtil(this)
    }
    private val maxImgCount = 4

    override fun onItemClick(view: View?, position: Int, type: Int) {
        // The body runs only when isFastDoubleClick returns true; the same guard wraps the submit
        // button.
        if (clickutil.isFastDoubleClick()) {
            if (position == IMAGE_ITEM_ADD) {
                val mList = ArrayList<String>()

                mList.add("拍照")
                mList.add("相册")
                showDialog(object : SelectDialog.SelectDialogListener {
                    override fun onItemClick(
                        parent: AdapterView<*>,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        when (position) {
                            0 -> {
                                // Lets the picker select only the remaining slots: with one photo
                                // already chosen, the limit is 4 - 1 = 3.
                                ImagePicker.getInstance().selectLimit =
                                        maxImgCount - selImageList!!.size
                                val intent = Intent(this@SignActivity, ImageGridActivity::class.java)
                                // The first chooser entry adds the TAKE extra; the second launches
                                // the same grid screen without it.
                                intent.putExtra("TAKE", true)
                                startActivityForResult(intent, REQUEST_CODE_SELECT)
                            }
                            1 -> {
                                ImagePicker.getInstance().selectLimit =
                                        maxImgCount - selImageList!!.size
                                val intent1 = Intent(this@SignActivity, ImageGridActivity::class.java)
                                startActivityForResult(intent1, REQUEST_CODE_SELECT)
                            }
                        }
                    }

                }, mList)
            } else {
                // Tapping an existing photo opens the preview-and-delete screen on the full list;
                // its result under REQUEST_CODE_PREVIEW replaces selImageList.
                val intentPreview = Intent(this, ImagePreviewDelActivity::class.java)
                intentPreview.putExtra(
                    ImagePicker.EXTRA_IMAGE_ITEMS,
                    adapter?.getImages() as java.util.ArrayList<ImageItem>
                )
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)
            }
        }
    }

    val REQUEST_CODE_PREVIEW = 101
    private fun showDialog(
        listener: SelectDialog.SelectDialogListener,
        names: List<String>
    ): SelectDialog {
        val dialog = SelectDialog(
            this, R.style.transparentFrameWindowStyle,
            listener, names
        )

        // Skips showing while the activity is finishing, when there is no window left to attach
        // the dialog to.
        if (!isFinishing) {
            dialog.show()
        }
        return dialog
    }


    private val clickutil = ClickUtils()
    override fun setListener() {
        // Option 1 hides the reason and photo section and sets the result to normal; option 2
        // shows it and sets abnormal. inspection_result starts at 1, matching a normal default.
        findViewById<RadioGroup>(R.id.sign_rg).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.sign_rb1 -> {
                    findViewById<LinearLayout>(R.id.sign_lin).visibility = View.GONE
                    inspection_result = 1
                }
                R.id.sign_rb2 -> {
                    findViewById<LinearLayout>(R.id.sign_lin).visibility = View.VISIBLE
                    inspection_result = 2
                }
            }
        }
        findViewById<Button>(R.id.sign_button).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                getImage()
            }
        }
    }

    /**
     * Validates before submitting. An abnormal result needs a non-empty reason and at least one
     * photo, and each rejection restores the button. A normal result posts straight away.
     */
    private fun getImage() {
        if (inspection_result == 2) {
            if (findViewById<ForbidEmojiEditText>(R.id.sign_reason).text.toString() == "") {
                toast("请填写异常签收原因")
                findViewById<Button>(R.id.sign_button).text = "提交"
                findViewById<Button>(R.id.sign_button).isEnabled = true
            } else {
                if (selImageList != null && !selImageList!!.isEmpty()) {
                    dialog?.dismiss()
                    dialog = LoadinDialog.show(this, "提交中")
                    findViewById<Button>(R.id.sign_button).text = "提交中..."
                    findViewById<Button>(R.id.sign_button).isEnabled = false
                    if (!selImageList!!.isEmpty()) {
                        // Resets the upload cursor so getImageListSucc walks the list from index
                        // 0.
                        ii = 0
                        util.image(
                            File(selImageList!![ii].path),
                            this@SignActivity,
                            0
                        )
                    }
                } else {
                    toast("请上传异常签收照片")
                    findViewById<Button>(R.id.sign_button).text = "提交"
                    findViewById<Button>(R.id.sign_button).isEnabled = true
                }
            }
        } else {
            findViewById<Button>(R.id.sign_button).text = "提交中..."
            findViewById<Button>(R.id.sign_button).isEnabled = false
            dialog?.dismiss()
            dialog = LoadinDialog.show(this, "提交中")
            // arr is sent as collected; the image fields become empty strings when it holds
            // nothing.
            post(arr)
        }
    }

    private var ii = 0
    private fun post(arr: java.util.ArrayList<Imagess.Body>) {
        // A missing token reads as the empty-string default given here.
        val access_token = perference!!.getString("access_token", "")
        var introduce_img = ""
        var introduce_img_thumb = ""
        if (arr.size != 0) {
            for (i in arr.indices) {
                // Joins URLs, and thumbnails alike, with commas and no trailing comma: URLs a and
                // b give "a,b".
                introduce_img =
                        if (i == arr.size - 1) introduce_img + arr[i].url else introduce_img + arr[i].url + ","
                introduce_img_thumb = if (i == arr.size - 1) {
                    introduce_img_thumb + arr[i].thumb
                } else introduce_img_thumb + arr[i].thumb + ","
            }
        }

        // The sec header carries an MD5 of the same endpoint path passed to AskHead. Every field,
        // including the reason text, is sent whatever the result.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/inspectionProduct"))
            .putKeyCode("access_token", access_token!!).putKeyCode("order_id", order_id.toString())
            .putKeyCode("inspection_result", inspection_result.toString())
            .putKeyCode("inspection_fail_img", introduce_img)
            .putKeyCode("inspection_fail_img_thumb", introduce_img_thumb)
            .putKeyCode(
                "inspection_fail_reason",
                findViewById<ForbidEmojiEditText>(R.id.sign_reason).text.toString()
            ).AskHead("m_api/Order/inspectionProduct", object : HttpUtil.OnDataListener {
                // Network failure: clear arr and unlock the button so the user can resubmit.
                override fun Error(e: String?) {
                    arr.clear()
                    dialog?.hide()
                    findViewById<Button>(R.id.sign_button).text = "提交"
                    findViewById<Button>(R.id.sign_button).isEnabled = true
                    showToast("网络异常,请检查您的网络~")
                }

                override fun Success(backJson: String?) {
                    arr.clear()
                    dialog?.hide()
                    // The reply is parsed as Code, and only rspCode 0 completes the sign-off.
                    val c = Gson().fromJson(backJson, Code::class.java)
                    when (c.header.rspCode) {
                        0 -> {
                            // Broadcasts "close" on the default EventBus, then shows the result
                            // dialog whose button finishes this activity.
                            EventBus.getDefault().post("close")
                            val mes = if (inspection_result == 1) "正常签收货物，请在规定的时间之内进行上门服务" else "异常签收货物，请在规定的时间之内进行上门服务"
                            OfferDialogUtil.show(
                                this@SignActivity, "签收成功", "", false, mes, View.OnClickListener {
                                    finish()
                                })
                        }
                        0 -> {
                            findViewById<Button>(R.id.sign_button).text = "提交"
                            findViewById<Button>(R.id.sign_button).isEnabled = true
                        }
                        0 -> {
                            findViewById<Button>(R.id.sign_button).text = "提交"
                            findViewById<Button>(R.id.sign_button).isEnabled = true
                        }
                        else -> {
                            // Any other code unlocks the button for a retry and reports a server
                            // error.
                            findViewById<Button>(R.id.sign_button).text = "提交"
                            findViewById<Button>(R.id.sign_button).isEnabled = true
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker results are appended to the current list, while preview results replace it; that
        // replacement is how deletions made in the preview take effect.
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

    /**
     * Dismisses any loading dialog still open when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }
}
