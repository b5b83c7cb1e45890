/*
 * Lets the user write a self-introduction, attach up to three images and submit both to the
 * server. Images are picked or previewed through the image picker screens, and their results land
 * in selImageList, which the grid adapter shows. On submit, push uploads the first image through
 * PostImageUtil. Each getImageListSucc callback stores the returned body in arr and uploads the
 * next image, so uploads run strictly one after another. Once arr holds one body per selected
 * image, post joins their urls and thumbs and sends them with the text; a successful reply posts
 * an IsChangeDate event and closes the screen.
 */
package com.elvevia.elvevia.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.AdapterView
import com.google.gson.Gson
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.bean.Imagess
import com.elvevia.elvevia.bean.IsChangeDate
import com.elvevia.elvevia.module.GlideCircle.ImageService
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.wxdemo.ImagePickerAdapter
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.PostImageUtil
import com.elvevia.elvevia.widget.LoadinDialog
import com.elvevia.elvevia.widget.SelectDialog
import java.io.File
import kotlinx.android.synthetic.main.introduce_activity.*
import org.greenrobot.eventbus.EventBus

class IntroduceActivity : BaseActivity(), ImagePickerAdapter.OnRecyclerViewItemClickListener, ImageService {
    val IMAGE_ITEM_ADD = -1
    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101
    /**
     * Index of the image now being uploaded; push resets it to 0 and getImageListSucc advances it.
     */
    private var ii = 0
    private var dialog: Dialog? = null
    private var selImageList: ArrayList<ImageItem>? = null //当前选择的所有图片
    private var adapter: ImagePickerAdapter? = null //图片选择的适配器
    private var images: ArrayList<ImageItem>? = null
    private var perference: SharedPreferences? = null
    private val util: PostImageUtil by lazy { PostImageUtil(this@IntroduceActivity) }


    /**
     * Upload results in selection order. push clears it before each submit, so an earlier failed
     * attempt leaves nothing behind.
     */
    private val arr: ArrayList<Imagess.Body> = ArrayList()
    override fun getImageListSucc(url: Imagess.Body) {
        arr.add(url)
        ii++
        val size = arr.size
        // Since push clears arr and sets ii to 0, arr.size equals ii here. With three images, the
        // first success gives size 1 and uploads index 1, and the second gives 2 and uploads index
        // 2. The third gives 3, which matches the list size, so post is called.
        if (selImageList != null && size == selImageList!!.size) post(arr) else {
            val path = selImageList?.get(ii)?.path
            val file = File(path)
            util.image(file, this, 0)
        }
    }

    /**
     * A failed upload stops the chain; arr keeps the partial results until the next push clears
     * them.
     */
    override fun getImageListFail(str: String) {
        dialog?.hide()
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

    override fun ShowToast(str: String) {
        // Hides the loading dialog only while it is showing, then shows the message.
        if (dialog != null) if (dialog!!.isShowing) dialog?.hide()
        showToast(str)
    }

    override fun getLayout(): Int {
        return R.layout.introduce_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this@IntroduceActivity, resources.getColor(R.color.pager_back))
        showActionBar("个人介绍", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        initWidget()
    }

    private fun initWidget() {

        selImageList = ArrayList()
        // The adapter is given the same selImageList instance, and onActivityResult hands it back
        // through setImages after each change.
        adapter = ImagePickerAdapter(1, this@IntroduceActivity, selImageList, maxImgCount)
        adapter?.setOnItemClickListener(this@IntroduceActivity)
        // Four thumbnails per row.
        introduce_recycler.layoutManager = GridLayoutManager(this@IntroduceActivity, 4)
        introduce_recycler.setHasFixedSize(true)
        introduce_recycler.adapter = adapter
    }

    /**
     * 显示选择对话框
     */
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names)
        if (!isFinishing) {
            dialog.show()
        }
        return dialog
    }

    override fun setListener() {
        introduce_button.setOnClickListener {
            // push runs only when isFastDoubleClick returns true.
            if (clickutil.isFastDoubleClick()) {
                push()
            }
        }
    }

    private fun push() {
        // Only exactly empty text is rejected; whitespace-only input passes.
        if (introduce_message.getText().toString() == "") {
            showToast("请输入个人描述~")
            return
        } else {
            // Any earlier loading dialog is dismissed first, so the field tracks only the one now
            // shown.
            dialog?.dismiss()
            dialog = LoadinDialog.show(this@IntroduceActivity, "提交中")
        }
        if (selImageList == null) {
            return
        }
        arr.clear()
        // With no images, post is called at once and both image fields go out as empty strings.
        if (selImageList!!.isEmpty()) {
            post(arr)
            return
        }
        ii = 0
        // Starts the chain with the first image; the rest follow from getImageListSucc.
        val path = selImageList?.get(ii)?.path
        val file = File(path)
        util.image(file, this, 0)
    }

    private fun post(arr: ArrayList<Imagess.Body>) {
        // Falls back to an empty string when no token is stored in the login preferences.
        val access_token = perference?.getString("access_token", "")
        var introduce_img = ""
        var introduce_img_thumb = ""
        // Joins with commas and no trailing separator: urls a, b, c give a,b,c, and a single url
        // gives just that url. An empty arr leaves both strings empty.
        if (arr.size != 0) for (i in 0 until arr.size) {
            if (i == arr.size - 1) {
                introduce_img += arr[i].url
                introduce_img_thumb += arr[i].thumb
            } else {
                introduce_img += arr[i].url + ","
                introduce_img_thumb += arr[i].thumb + ","
            }
        }

        // The sec header is derived by HttpUtil.setMD5 from the same path the request is sent to.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/updateSelfIntroduction"))
                .putKeyCode("access_token", access_token!!)
                .putKeyCode("selfIntroduction", introduce_message.getText().toString())
                .putKeyCode("introduce_img", introduce_img)
                .putKeyCode("introduce_img_thumb", introduce_img_thumb)
                .AskHead("m_api/User/updateSelfIntroduction", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("网络异常,请检查您的网络~")
                    }

                    // The loading dialog is hidden before the code is checked. Code 0 shows
                    // success, broadcasts IsChangeDate(true) over EventBus and finishes; 401 shows
                    // the server message; 100 shows a generic failure; any other code shows
                    // nothing.
                    override fun Success(content: String?) {
                        dialog?.hide()
                        val body = Gson().fromJson(content, Code::class.java)
                        if (body.header.rspCode == 0) {
                            showToast("提交成功~")
                            EventBus.getDefault().post(IsChangeDate(true))
                            finish()
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                        } else if (body.header.rspCode == 100) {
                            showToast("提交失败，稍后再试~")
                        }
                    }

                })
    }

    /**
     * Caps the total number of images. Each picker launch sets selectLimit to what is left, so
     * with one image already chosen the picker allows two more.
     */
    private val maxImgCount = 3
    override fun onItemClick(view: View?, position: Int, type: Int) {
        if (clickutil.isFastDoubleClick()) {
            // The adapter reports the add tile as IMAGE_ITEM_ADD (-1); any other position is an
            // existing image.
            if (position == IMAGE_ITEM_ADD) {
                val names = ArrayList<String>()
                names.add("拍照")
                names.add("相册")
                showDialog(object : SelectDialog.SelectDialogListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Position 0 opens the picker straight into the camera and position 1
                        // opens the album grid; both return through REQUEST_CODE_SELECT.
                        when (position) {
                            0 -> {
                                ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                                val intent = Intent(this@IntroduceActivity, ImageGridActivity::class.java)
                                intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) // 是否是直接打开相机
                                startActivityForResult(intent, REQUEST_CODE_SELECT)
                            }
                            1 -> {
                                ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                                val intent1 = Intent(this@IntroduceActivity, ImageGridActivity::class.java)
                                startActivityForResult(intent1, REQUEST_CODE_SELECT)
                            }
                        }
                    }
                }, names)
            } else {
                /*打开预览*/
                val intentPreview = Intent(this, ImagePreviewDelActivity::class.java)
                // The preview screen gets the full list and the tapped position, and returns the
                // edited list through REQUEST_CODE_PREVIEW.
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter?.getImages() as ArrayList<ImageItem>)
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // New picks are appended to the current selection.
                images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images != null) {
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                // The preview returns the whole remaining list, so the selection is replaced
                // rather than appended, which keeps any deletions made there.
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
        // Dismissing here keeps a still-visible loading dialog from outliving the activity's
        // window.
        dialog?.dismiss()
    }

    private val clickutil = ClickUtils()
}
