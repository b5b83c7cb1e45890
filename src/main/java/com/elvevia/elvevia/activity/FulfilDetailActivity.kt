/*
 * Runs the "apply for completion" screen for a service order, where the worker attaches completion
 * photos, an acceptance form and, for some orders, a measurement sheet, then submits them with a
 * six-digit service code. It opens by confirming the amount from the launching intent, and only
 * after confirmation wires up the two image grids. On submit, getImage checks the inputs and
 * starts a chain of single-file uploads through PostImageUtil. Each upload result comes back
 * through getImageListSucc, which starts the next upload, and the last one calls post to send
 * every returned URL in one request. The status field and the request codes tell onActivityResult
 * which list a returned selection belongs to.
 */
package com.elvevia.elvevia.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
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
import com.elvevia.elvevia.util.AuthorityUtil
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.MyUtils
import com.elvevia.elvevia.util.PostImageUtil
import com.elvevia.elvevia.util.SendCodeTimerUtil
import com.elvevia.elvevia.widget.IdentifyingCodeView
import com.elvevia.elvevia.widget.LoadinDialog
import com.elvevia.elvevia.widget.SelectDialog

import java.io.File

import uk.co.senab.photoview.PhotoView

import kotlinx.android.synthetic.main.fulfil_detail.*
import org.jetbrains.anko.startActivity

/**
 * Acts as the click listener for both ImagePickerAdapter grids and as the ImageService callback
 * that PostImageUtil reports each upload result to.
 */
class FulfilDetailActivity : BaseActivity(), ImagePickerAdapter.OnRecyclerViewItemClickListener, ImageService {
    private var adapter: ImagePickerAdapter? = null
    private var adapter_test: ImagePickerAdapter? = null
    var auth: AuthorityUtil? = null
    private var dialog: Dialog? = null
    /**
     * Index of the file now being uploaded within the current phase's list. It is reset to 0
     * whenever the phase changes.
     */
    private var ii = 0
    var intentPreview: Intent? = null
    /**
     * Upload phase: 0 uploads selImageList, 1 uploads sel_test, 2 uploads the measurement image.
     * getImage sets it back to 0 before each submission.
     */
    private var isTrue = 0
    /**
     * Comes from the launching intent. Only the value 1 shows the measurement section, requires a
     * measurement image before submitting and adds a third upload phase.
     */
    private var is_measure_img = 0
    /**
     * Picks the example image in the measurement popup: 2 shows example_qz, and any other value
     * shows example_db.
     */
    private var measure_img_type = 0
    private var order_id = 0
    private var perference: SharedPreferences? = null
    /**
     * Grid type (1 = completion photos, 2 = acceptance form) of the last grid the user tapped.
     * onActivityResult uses it to decide which list receives picked or previewed images.
     */
    private var status: Int? = null
    //添加图片标记
    private val IMAGE_ITEM_ADD = -1
    //返回图片标记
    private val REQUEST_CODE_SELECT = 100
    private val REQUEST_CODE_PREVIEW = 101
    /**
     * Completion photos. This same list instance is handed to the first adapter, so adding to it
     * and calling setImages keeps the grid and the upload list in step.
     */
    private var selImageList = ArrayList<ImageItem>()
    //第一个添加功能的图片
    private val maxImgCount = 4
    /**
     * The acceptance-form grid holds at most one image, while the completion grid holds up to
     * maxImgCount (4).
     */
    private val maxImgCount_sec = 1
    /**
     * Holds the service code only after the code view reports that input is complete. getImage
     * requires its length to be exactly 6.
     */
    private var code = ""
    private var images: ArrayList<ImageItem>? = ArrayList()
    /**
     * Acceptance-form images, shared with adapter_test in the same way selImageList is shared with
     * adapter.
     */
    private var sel_test = ArrayList<ImageItem>()
    private val util: PostImageUtil by lazy { PostImageUtil(this) }
    private var access_token = ""
    /**
     * Upload results in arrival order: arr for completion photos, arr1 for acceptance forms, arr2
     * for the measurement image.
     */
    private val arr = ArrayList<Imagess.Body>()
    private val arr1 = ArrayList<Imagess.Body>()
    private val arr2 = ArrayList<Imagess.Body>()
    /**
     * Position value the second grid reports for its add tile. onItemClick treats it like
     * IMAGE_ITEM_ADD.
     */
    private val IMAGE_ITEM_ADD_TEST = 20
    private val clickutuil = ClickUtils()
    /**
     * Called once per finished upload, and each call starts at most one new upload, so the files
     * go up strictly one after another. Example with two completion photos and one form: the
     * callback for photo 0 gives arr.size 1, ii 1, and photo 1 is uploaded. The next callback
     * gives arr.size 2, which equals the list size, so the phase becomes 1, ii resets and
     * sel_test[0] is uploaded. Its callback fills arr1, and then either the measurement file is
     * uploaded or post runs.
     */
    override fun getImageListSucc(url: Imagess.Body) {
        when (isTrue) {
            0 -> {
                arr.add(url)
                ii++
                if (arr.size == selImageList.size) {
                    //第一次执行
                    isTrue = 1
                    ii = 0
                    // sel_test is never empty here, because getImage refuses to submit without an
                    // acceptance form.
                    var file = File(sel_test[ii].path)
                    util.image(file, this, 0)
                } else {
                    var file = File(selImageList[ii].path)
                    util.image(file, this, 0)
                }
            }
            1 -> {
                arr1.add(url)
                //第二次执行
                ii++
                if (arr1.size == sel_test.size) {
                    // The measurement upload is a single file, so phase 2 posts as soon as its one
                    // result arrives.
                    if (is_measure_img == 1) {
                        isTrue = 2
                        var file = File(measurePath)
                        util.image(file, this, 0)
                    } else {
                        post(arr, arr1, arr2)//图片集多选
                    }
                } else {
                    var file = File(sel_test[ii].path)
                    util.image(file, this, 0)
                }
            }
            2 -> {
                arr2.add(url)
                post(arr, arr1, arr2)//图片集多选
            }
        }
    }

    /**
     * Ends the chain at the first failed file and keeps nothing already uploaded. The next submit
     * clears the result lists and starts again from the first photo.
     */
    override fun getImageListFail(str: String) {
        dialog?.dismiss()
        showToast("图片提交失败，请稍后再试~")
    }

    override fun getAuth(): String {
        return "123456"
    }

    override fun getW(): String {
        return "150"
    }

    override fun getH(): String {
        return "150"
    }

    /**
     * Hides the loading dialog before showing the message, so the progress overlay does not cover
     * it.
     */
    override fun ShowToast(str: String) {
        dialog?.hide()
        showToast(str)
    }

    override fun getLayout(): Int {
        return R.layout.fulfil_detail
    }

    /**
     * initd runs first, but its dialog only acts once tapped. By then the order id, the access
     * token and the measurement flags below have been read from the intent and preferences.
     */
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("申请完工", "")
        initd()
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        access_token = perference?.getString("access_token", "")!!
        order_id = intent.getIntExtra("order_id", 0)
        is_measure_img = intent.getIntExtra("is_measure_img", 0)
        measure_img_type = intent.getIntExtra("measure_img_type", 0)
        // Any value other than 1, including the default 0 when the extra is missing, hides the
        // measurement section.
        if (is_measure_img == 1) {
            fulfil_measurelay.visibility = View.VISIBLE
        } else {
            fulfil_measurelay.visibility = View.GONE
        }
    }


    @SuppressLint("SetTextI18n")
    private fun initd() {
        val dialog: AlertDialog = AlertDialog.Builder(this).create()
        dialog.show()
        dialog.setCancelable(false)
        dialog.window.setContentView(R.layout.d_af)

        val amountText: TextView = dialog.findViewById(R.id.d_af_t)
        val cancelButton: TextView = dialog.findViewById(R.id.d_af_c)
        val confirmButton: TextView = dialog.findViewById(R.id.d_af_q)
        amountText.text = intent.getStringExtra("money") + "元"
        cancelButton.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        confirmButton.setOnClickListener {
            dialog.dismiss()
            initWidget()
        }
    }

    /**
     * The first constructor argument is the grid type that comes back in onItemClick, so 1 and 2
     * must stay in step with the status checks in onActivityResult and finalShow.
     */
    private fun initWidget() {

        adapter = ImagePickerAdapter(1, this, selImageList, maxImgCount)
        adapter?.setOnItemClickListener(this)
        fulfil_image1.setLayoutManager(GridLayoutManager(this, 4))
        fulfil_image1.setHasFixedSize(true)
        fulfil_image1.setAdapter(adapter)


        adapter_test = ImagePickerAdapter(2, this, sel_test, maxImgCount_sec)
        adapter_test?.setOnItemClickListener(this)
        fulfil_image2.setLayoutManager(GridLayoutManager(this, 4))
        fulfil_image2.setHasFixedSize(true)
        fulfil_image2.setAdapter(adapter_test)

    }

    /**
     * Each click handler below runs its action only when clickutuil.isFastDoubleClick() returns
     * true.
     */
    override fun setListener() {
        fulfil_icv.setInputCompleteListener(object : IdentifyingCodeView.InputCompleteListener {
            // Deleting digits does not touch code, so it keeps the last completed value until
            // input completes again.
            override fun deleteContent() {

            }

            override fun inputComplete() {

                code = fulfil_icv.textContent
            }
        })
        fulfil_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickutuil.isFastDoubleClick()) {
                    getMessage()
                }

            }
        })
        fulfil_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickutuil.isFastDoubleClick()) {
                    getImage()
                }

            }
        })
        // Shows the example dialog, moved 40 pixels down from its default spot. It can only be
        // closed with its own button because setCancelable(false) is set.
        fulfil_look.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickutuil.isFastDoubleClick()) {
                    val dlg = android.app.Dialog(this@FulfilDetailActivity, R.style.ImageloadingDialogStyle)
                    dlg?.setContentView(R.layout.dialog_ful)
                    var bt: Button = dlg.findViewById(R.id.dialog_ful_bt)
                    var imageView: ImageView = dlg.findViewById(R.id.dialog_ful_img)
                    Glide.with(this@FulfilDetailActivity).load(R.mipmap.dialog_fulbg).into(imageView)
                    dlg?.setCancelable(false)
                    var w = dlg?.window
                    var lp: WindowManager.LayoutParams = w?.attributes!!
                    lp.x = 0
                    lp.y = 40
                    dlg?.onWindowAttributesChanged(lp)
                    bt.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dlg.dismiss()
                        }
                    })
                    dlg?.show()
                }

            }
        })

        fulfil_image3.setOnClickListener {
            if (clickutuil.isFastDoubleClick()) {
                showaddptDailog()
            }

        }

        // Shows a full-screen popup with a zoomable example of the measurement sheet. The rest of
        // the screen is dimmed while it is open, and the dismiss listener restores full opacity
        // however the popup closes.
        fulfil_measure.setOnClickListener {
            if (clickutuil.isFastDoubleClick()) {
                val dlg = PopupWindow(LayoutInflater.from(applicationContext).inflate(R.layout.dialog_fulfilmeasure, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                // An empty BitmapDrawable background is set so that touches outside the popup can
                // dismiss it together with setOutsideTouchable.
                dlg?.setBackgroundDrawable(BitmapDrawable())

//添加pop窗口关闭事件
                dlg?.setOnDismissListener(object : PopupWindow.OnDismissListener {

                    override fun onDismiss() {

                        backgroundAlpha(1f)

                    }

                })

                dlg?.setTouchable(true) // 设置popupwindow可点击
                dlg?.setFocusable(true) // 获取焦点

                dlg?.setOutsideTouchable(true) // 设置popupwindow外部可点击
                var imageView: PhotoView = dlg.contentView.findViewById(R.id.dialog_fulf_img)
                var close: ImageView = dlg.contentView.findViewById(R.id.dialog_fulf_close)

                var im = R.mipmap.example_db
                when (measure_img_type) {
                    1 -> im = R.mipmap.example_db
                    2 -> im = R.mipmap.example_qz
                }
                // The bitmap is decoded once and reused by the long-press handler, which saves
                // that same bitmap to the gallery.
                val bmp: Bitmap = BitmapFactory.decodeResource(resources, im)
                imageView.setImageBitmap(bmp)
                imageView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {

                        MyUtils.saveImageToGallery(this@FulfilDetailActivity, bmp)
                        return true
                    }

                })

                close.setOnClickListener {
                    dlg.dismiss()
                }


                backgroundAlpha(0.3f)

                dlg?.showAtLocation(fulfil_lay, Gravity.CENTER_VERTICAL, 0, 0)//设置layout在PopupWindow中显示的位置
            }

        }
    }
/**
 * popup背景
 */
    //设置屏幕透明度
    fun backgroundAlpha(bgalpha: Float) {

        // Changes the alpha of the whole activity window. 0.3f dims it behind the popup, and 1f
        // makes it fully opaque again.
        var lp = window
                .getAttributes();

        lp.alpha = bgalpha;

        window
                .setAttributes(lp);

    }

    /**
     * 发送图片
     */
    private fun getImage() {
        // Checks run in a fixed order, and only the first failing check shows its toast. A
        // measurement image is required only when is_measure_img is 1, and an empty measurePath
        // means none has been chosen.
        if (code.length != 6) {
            showToast("请输入完整服务确认码~")
        } else if (selImageList.size == 0) {
            showToast("请选择完工照片~")
        } else if (sel_test.size == 0) {
            showToast("请选择您的验收单~")
        } else if (is_measure_img == 1 && measurePath == "") {
            showToast("请选择您的测量单~")
        } else {
            // Clearing the result lists and resetting both the index and the phase keeps results
            // from an earlier failed attempt from being counted again. Uploading selImageList[0]
            // then starts the chain that getImageListSucc continues.
            dialog?.dismiss()
            dialog = LoadinDialog.show(this, "提交中")
            arr.clear()
            arr1.clear()
            arr2.clear()
            ii = 0
            isTrue = 0
            var file = File(selImageList[ii].path)
            util.image(file, this, 0)
        }
    }


    /**
     * Joins each list's URLs and thumbnails into comma-separated strings with no trailing comma,
     * for example urls a, b and c become "a,b,c". Fields with no images are sent as empty strings.
     */
    private fun post(list0: List<Imagess.Body>, list1: List<Imagess.Body>, list2: List<Imagess.Body>) {
        var completion_img = "";
        var completion_img_thumb = "";
        var sign_cert_img = "";
        var sign_cert_img_thumb = "";
        var measure_img = "";
        var measure_img_thumb = "";
        // The measurement fields are filled only for orders that need them, and only from the
        // first uploaded measurement result.
        if (is_measure_img == 1) {
            if (list2.isNotEmpty()) {
                measure_img = list2[0].url
                measure_img_thumb = list2[0].thumb
            }
        }
        if (list0.isNotEmpty()) {


            for (i in 0 until list0.size) {
                completion_img += if (i == list0.size - 1) {
                    "${list0[i].url}"
                } else {
                    "${list0[i].url},"
                }
                completion_img_thumb += if (i == list0.size - 1) {
                    "${list0[i].thumb}"
                } else {
                    "${list0[i].thumb},"
                }

            }

        }
        if (list1.isNotEmpty()) {


            for (i in 0 until list1.size) {


                sign_cert_img += if (i == list1.size - 1) {
                    "${list1[i].url}"
                } else {
                    "${list1[i].url},"
                }

                sign_cert_img_thumb += if (i == list1.size - 1) {
                    "${list1[i].thumb}"
                } else {
                    "${list1[i].thumb},"
                }
            }

        }
        // The "sec" header carries HttpUtil.setMD5 of the same endpoint path passed to AskHead, so
        // the two strings must change together.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/applyCompletion_v2"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("order_id", order_id.toString())
                .putKeyCode("completion_img", completion_img)
                .putKeyCode("completion_img_thumb", completion_img_thumb)
                .putKeyCode("sign_cert_img", sign_cert_img)
                .putKeyCode("sign_cert_img_thumb", sign_cert_img_thumb)
                .putKeyCode("measure_img", measure_img)
                .putKeyCode("measure_img_thumb", measure_img_thumb)
                .putKeyCode("service_code", code)
                .AskHead("m_api/Order/applyCompletion_v2", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        Log.e("content", content)
                        arr.clear()
                        arr1.clear()
                        dialog?.hide()
                        // rspCode 0 moves to FulfilEndActivity and closes this screen. 1002 sends
                        // the user to LoginActivity. Every other code only shows the server's
                        // message and leaves the chosen images in place for another try.
                        val body = Gson().fromJson(content, Code::class.java)
                        when (body.header.rspCode) {
                            0 -> {

                                startActivity<FulfilEndActivity>()
                                finish()
                            }
                            401 -> {
                                showToast(body.header.rspMsg)
                                if (dialog != null && dialog!!.isShowing) {
                                    dialog!!.dismiss()
                                }
                            }
                            1002 -> {
                                showToast(body.header.rspMsg)
                                skip(LoginActivity::class.java)
                                if (dialog != null && dialog!!.isShowing) {
                                    dialog!!.dismiss()
                                }
                            }
                            else -> {
                                if (dialog != null && dialog!!.isShowing) {
                                    dialog!!.dismiss()
                                }
                                showToast(body.header.rspMsg)
                            }
                        }
                    }

                    override fun Error(e: String?) {
                        dialog?.dismiss()
                        showToast("网络异常,请检查您的网络~")
                    }
                })
    }

    /**
     * 获取验证码
     */
    private fun getMessage() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/getServiceCode"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("order_id", order_id.toString())
                .AskHead("m_api/Order/getServiceCode", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        val body = Gson().fromJson(content, Code::class.java)
                        when (body.header.rspCode) {
                            0 -> {
                                SendCodeTimerUtil.myTimer(this@FulfilDetailActivity, fulfil_code, R.drawable.register_true,
                                        "重新获取", R.color.white, R.color.gray_texte)
                                showToast("确认码已发送~")
                            }
                            401 -> {
                                showToast(body.header.rspMsg)
                            }
                            1002 -> {
                                showToast(body.header.rspMsg)
                                skip(LoginActivity::class.java)
                            }
                            else -> {
                                showToast(body.header.rspMsg)
                            }
                        }
                    }

                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }
                })
    }

    @SuppressLint("InflateParams")
    private fun showaddptDailog() {
        val view = LayoutInflater.from(this).inflate(R.layout.head_dialog, null)
        dialog = Dialog(this, R.style.VerifyDialog)
        dialog!!.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val window = dialog!!.window
        window!!.setWindowAnimations(R.style.anim_style)
        val lp = window.attributes
        lp.x = 0
        lp.y = windowManager.defaultDisplay.height //设置Dialog距离底部的距离
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog!!.onWindowAttributesChanged(lp)
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
        //相册选择图片
        dialog!!.findViewById<View>(R.id.tv_select_photo).setOnClickListener {
            // Both choices request the same three permissions. Only num decides whether the camera
            // or the gallery grid opens on success.
            checkPersimm(2, permissions) // 文件读写存储权限
            dialog!!.dismiss()
        }
        // 拍照
        dialog!!.findViewById<View>(R.id.tv_take_photo).setOnClickListener {
            checkPersimm(1, permissions) // 相机
            dialog!!.dismiss()
        }
        //取消对话框
        dialog!!.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog!!.dismiss() }

    }

    /**
     * Camera plus external storage read and write. It is shared by both picker choices and passed
     * to AuthorityUtil.
     */
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)


    /**
     * Captures the measurement photo into a fixed file, whpt.jpg, at the root of external storage,
     * so each capture overwrites the previous one. onActivityResult reads the same path back under
     * request code 3.
     */
    fun takePhoto() {
        val state = Environment.getExternalStorageState()

        if (state == Environment.MEDIA_MOUNTED) {

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            val file = File(Environment.getExternalStorageDirectory(), "whpt.jpg")
            if (!file.parentFile.exists())
                file.parentFile.mkdirs()
            //参数1 上下文, 参数2 Provider主机地址和清单文件中保持一致   参数3 共享的文件
            val photoUri = if (Build.VERSION.SDK_INT >= 24) {
                FileProvider.getUriForFile(this, "$packageName.provider", file)
            } else {
                Uri.fromFile(file)
            }
            //添加Uri读权限
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            //指定相机拍摄照片保存地址

            startActivityForResult(intent, 3)

        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show()
        }
    }

    //相机权限检测方法
    private fun checkPersimm(num: Int, permission: Array<String>) {
        if (auth == null)
            auth = AuthorityUtil(this)
        auth!!.ApplyFor(permission, num, object : AuthorityUtil.OnCheckPermission {
            override fun Success() {
                if (num == 1) {
                    //拍照
                    takePhoto()
                } else {
                    //相册
                    val intent = Intent(this@FulfilDetailActivity, ImageGridActivity::class.java)
                    startActivityForResult(intent, IMAGE_PICKER)
                }
            }

            override fun Error() {

            }

        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Counts granted entries. For example, if 2 of 3 requested permissions are granted, s is
        // 2, which is not equal to 3, so the denial toast is shown.
        var s = 0
        for (i in permissions.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                s++
            }
        }
        // The camera or gallery is only opened when every requested permission was granted;
        // otherwise the request-code branch shows a denial toast.
        if (requestCode == 1 || requestCode == 2) {
            when (requestCode) {
                1 ->
                    //相机权限申请通过
                    if (s == permissions.size) {
                        showToast("相机权限授予成功", Toast.LENGTH_SHORT)
                        takePhoto()
                    } else {
                        showToast("很抱歉，相机权限被禁止，请在【设置】中权限管理中授予权限", Toast.LENGTH_SHORT)
                    }

                2 -> //存储权限申请通过
                    if (s == permissions.size) {
                        showToast("文件读写权限授予成功", Toast.LENGTH_SHORT)
                        val intent = Intent(this, ImageGridActivity::class.java)
                        startActivityForResult(intent, IMAGE_PICKER)
                    } else {
                        showToast("很抱歉，文件读写权限被禁止，请在【设置】中权限管理中授予权限", Toast.LENGTH_SHORT)
                    }
            }
        }
    }

    /**
     * Path of the chosen measurement image, set either from the gallery (IMAGE_PICKER) or from the
     * camera file (request code 3).
     */
    private var measurePath = ""
    /**
     * Request code for picking the measurement image. It is kept apart from REQUEST_CODE_SELECT so
     * onActivityResult stores the result in measurePath and not in the grids.
     */
    val IMAGE_PICKER = 1234
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names)
        // Does not show the dialog on a finishing activity, but still returns it to the caller.
        if (!this@FulfilDetailActivity.isFinishing) {
            dialog.show()
        }

        return dialog
    }

    /**
     * 每个Item的点击监听
     */
    override fun onItemClick(view: View?, position: Int, type: Int) {


        //添加图片
        if (position == IMAGE_ITEM_ADD) {
            status = type

            finalShow(type)
        } else if (position == IMAGE_ITEM_ADD_TEST) {
            status = type

            finalShow(type)

        } else if (type == 1) {
            status = type

            intentPreview = Intent(this, ImagePreviewDelActivity::class.java)

            intentPreview?.putExtra("extra_image_items", adapter?.getImages() as ArrayList<ImageItem>)
            intentPreview?.putExtra("selected_image_position", position)
            intentPreview?.putExtra("extra_from_items", true)
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)
        } else {
            status = type

            intentPreview = Intent(this, ImagePreviewDelActivity::class.java)
            intentPreview?.putExtra("extra_image_items", adapter_test?.getImages() as ArrayList<ImageItem>)
            intentPreview?.putExtra("selected_image_position", position)
            intentPreview?.putExtra("extra_from_items", true)
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)

        }

    }

    /**
     * Both options open ImageGridActivity, and the "TAKE" extra is only added for the camera
     * option. The picker limit is set to the tapped grid's remaining room, for example 4 − 3
     * chosen photos = 1, or 1 − 0 = 1 for the form grid.
     */
    private fun finalShow(type: Int) {
        val names = ArrayList<String>()
        names.add("拍照")
        names.add("相册")
        showDialog(object : SelectDialog.SelectDialogListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                when (position) {
                    0 -> { // 直接调起相机
                        //打开选择,本次允许选择的数量

                        if (type == 1) {
                            // selectLimit is set on the shared ImagePicker instance, so it must be
                            // set again before each launch because the two grids have different
                            // limits.
                            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList.size

                        } else {
                            ImagePicker.getInstance().selectLimit = maxImgCount_sec - sel_test.size

                        }


                        val intent = Intent(this@FulfilDetailActivity, ImageGridActivity::class.java)
                        intent.putExtra("TAKE", true)
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                    1 -> { //打开选择,本次允许选择的数量
                        if (type == 1) {
                            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList.size

                        } else {
                            ImagePicker.getInstance().selectLimit = maxImgCount_sec - sel_test.size

                        }
                        val intent1 = Intent(this@FulfilDetailActivity, ImageGridActivity::class.java)
                        startActivityForResult(intent1, REQUEST_CODE_SELECT)
                    }
                    else -> {
                    }
                }
            }
        }, names)
    }

    /**
     * 获取返回图片
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // RESULT_CODE_ITEMS comes back from the image grid and adds to the chosen list.
        // RESULT_CODE_BACK comes back from the preview screen and replaces the list with what the
        // user kept after deleting.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>

                //显示当前图集
                if (images != null) {
                    if (status == 1) {

                        selImageList.addAll(images!!)
                        adapter?.setImages(selImageList)
                    } else {
                        sel_test.addAll(images!!)
                        adapter_test?.setImages(sel_test)
                    }
                }
            } else if (data != null && requestCode == IMAGE_PICKER) {
                var images: ArrayList<ImageItem> = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                // Only the first returned item is used, because the measurement sheet is a single
                // image.
                measurePath = images[0].path

                fulfil_image3.setImageBitmap(BitmapFactory.decodeFile(measurePath))
            }

        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = data.getSerializableExtra("extra_image_items") as ArrayList<ImageItem>
                if (images != null) {
                    if (status == 1) {

                        selImageList.clear()
                        selImageList.addAll(images!!)
                        adapter?.setImages(selImageList)
                    } else {
                        sel_test.clear()
                        sel_test.addAll(images!!)
                        adapter_test?.setImages(sel_test)

                    }
                }
            }
        } else if (resultCode == RESULT_OK) {

            // The camera writes directly to the file passed as EXTRA_OUTPUT, so the photo is read
            // back from that fixed path instead of from data.
            if (requestCode == 3) {

                val photoFile = File(Environment.getExternalStorageDirectory().toString() + "/whpt.jpg")

                measurePath = photoFile.absolutePath
                fulfil_image3.setImageBitmap(BitmapFactory.decodeFile(measurePath))

            }
        } else {
            Toast.makeText(this, "取消拍照", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses whichever dialog the field still holds, so its window does not stay attached after
     * the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }
}
