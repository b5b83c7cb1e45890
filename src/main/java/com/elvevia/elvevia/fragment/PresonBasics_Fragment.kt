/*
 * Shows the signed-in user's profile and lets the user replace the avatar photo. init reads
 * access_token from the "login" preferences and calls getMessage, which fetches the profile and
 * fills the views. A header tap opens the HeaderPresenter dialog, which leads to takePhoto or
 * takeAlbum, then a permission check, then the camera or album. From there onActivityResult sends
 * the image through ClipImageActivity and on to postphoto, which compresses and uploads it, and
 * then post registers the returned URLs and refreshes through getMessage. Shared state includes
 * the token, the loading dialog, and the changedate flag that EventBus sets and a successful fetch
 * clears.
 */
package com.elvevia.elvevia.fragment

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.v5kf.client.ui.utils.FileUtil
import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.ForgetWalletActivity
import com.elvevia.elvevia.activity.GradeActivity
import com.elvevia.elvevia.activity.LoginActivity
import com.elvevia.elvevia.activity.ModifyLoginActivity
import com.elvevia.elvevia.activity.SuggestActivity
import com.elvevia.elvevia.activity.UrgentActivity
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.bean.Imagess
import com.elvevia.elvevia.bean.IsChangeDate
import com.elvevia.elvevia.bean.Preson
import com.elvevia.elvevia.module.GlideCircle.ImageService
import com.elvevia.elvevia.module.header.HeaderPresenter
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.util.AuthorityUtil
import com.elvevia.elvevia.util.BitmapToByte
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.ImageUtil
import com.elvevia.elvevia.util.PostImageUtil
import com.elvevia.elvevia.util.clipphoto.ClipImageActivity
import com.elvevia.elvevia.widget.LoadinDialog

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.uiThread
import id.zelory.compressor.Compressor

class PresonBasics_Fragment : BaseFragment(), HeaderPresenter.TakePhotoOnClick, HeaderPresenter.TakeAlbumOnClick, ImageService {
    /**
     * ImageService success callback that hands the uploaded image body to post, which records its
     * url and thumb on the server.
     */
    override fun getImageListSucc(url: Imagess.Body) {
        post(url)
    }

    /**
     * Ignores the message it receives and always shows the same toast; postphoto routes each of
     * its failure paths here.
     */
    override fun getImageListFail(str: String) {
        showToast("图片提交失败，请稍后再试~")
    }


    /**
     * Created in init, which also registers this fragment as both click callbacks, so the photo
     * and album choices come back to takePhoto and takeAlbum.
     */
    private var headerPresenter: HeaderPresenter? = null
    private var perference: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Filled in init from the "login" preferences, defaulting to an empty string, and sent with
     * both server requests in this class.
     */
    private var access_token = ""
    private val util: PostImageUtil by lazy {
        PostImageUtil(this)
    }

    /**
     * Head image URL from the last successful getMessage.
     */
    private var iconstr = ""
    private val clickutil = ClickUtils()
    /**
     * Example picture URL from the last successful getMessage, shown full size when basics_sl is
     * tapped.
     */
    private var example_pic = ""

    /**
     * Sent as the "auth" form part of the upload request built in postphoto.
     */
    override fun getAuth(): String {
        return "YOUR_UPLOAD_AUTH"
    }

    /**
     * Sent as the "w" form part of the upload; getH supplies "h", and both are 150.
     */
    override fun getW(): String {
        return "150"
    }

    override fun getH(): String {
        return "150"
    }


    /**
     * Hides the loading dialog before the toast, so the message is not shown behind it; hide keeps
     * the dialog object, and other paths dismiss it.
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
     * Loading dialog created by postphoto for the upload; the upload callbacks and onDestroy
     * dismiss it.
     */
    var dialog: Dialog? = null
    override fun getLayout(): Int {
        return R.layout.basics_fragment
    }

    /**
     * The order of steps matters: the token must be read before getMessage, because that request
     * sends it. The EventBus registration here is paired with the unregister in onDestroy.
     */
    override fun init() {
        headerPresenter = HeaderPresenter(this)
        headerPresenter!!.setTakePhotoOnClick(this)
        headerPresenter!!.setTakeAlbumOnClick(this)

        perference = context!!.getSharedPreferences("login", Context.MODE_PRIVATE)
        editor = perference?.edit()
        access_token = perference?.getString("access_token", "")!!

        EventBus.getDefault().register(this)
        getMessage()
    }

    /**
     * Set by Event and cleared only after a successful profile fetch, so onResume refetches until
     * a fetch succeeds.
     */
    private var changedate = false
    override fun onResume() {
        super.onResume()
        // Refetches only when an IsChangeDate event flagged a change, so plain returns to this
        // screen cost no request.
        if (changedate) {
            getMessage()
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(ischangedate: IsChangeDate) {
        if (ischangedate.isChangeDate) {
            changedate = true
        }
    }


    private fun getMessage() {
        // The "sec" header is the MD5 of the endpoint path, and the same path is then passed to
        // AskHead.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userInfo"))
            .putKeyCode("access_token", access_token)
            .AskHead("m_api/User/userInfo", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    showToast("网络异常,请检查您的网络~")
                }

                override fun Success(content: String?) {
                    Log.e("contentttttttttttttt", content)
                    val body = Gson().fromJson(content, Preson::class.java)

                    // A rspCode of 0 is the only case that updates fields and views.
                    if (body.header.rspCode === 0) {
                        if (editor != null) {
                            // Caches the raw profile JSON under "service" in the same "login"
                            // preferences.
                            editor?.putString("service", content)?.commit()
                        }

                        iconstr = body.body.head
                        example_pic = body.body.example_pic
                        Log.e("iconstr", iconstr)
                        // The response can arrive after the fragment is detached. By this point
                        // iconstr and example_pic are already updated but changedate is still
                        // true, so the next onResume fetches again.
                        if (!isAdded || context == null || view == null) {
                            return
                        }
                        Glide.with(context).load(iconstr)
                            .placeholder(R.mipmap.preson_header)
                            .error(R.mipmap.preson_header).transform(
                                ImageUtil.GlideCircleTransform(context!!)
                            ).into(view_layout.findViewById(R.id.basics_header) as ImageView)


                        //0是当前未实名认证
                        if (body.body.is_check === 0) {
                            (view_layout.findViewById(R.id.basics_name) as TextView).text =
                                body.body.name + "(未实名认证)"
                        } else if (body.body.is_check === 1) {
                            (view_layout.findViewById(R.id.basics_name) as TextView).text =
                                body.body.name + "(正在实名认证)"
                        } else if (body.body.is_check === 2) {
                            (view_layout.findViewById(R.id.basics_name) as TextView).text =
                                body.body.name + "(已实名认证)"
                        } else {
                            (view_layout.findViewById(R.id.basics_name) as TextView).text =
                                body.body.name +"(实名认证失败)"
                        }


                        // Values 0, 1 and 2 control the badge. 0 hides it, 1 shows it with its
                        // layout background, and 2 shows it with mc1. Any other value leaves its
                        // visibility as it was.
                        when (body.body.profile_status) {
                            0 -> (view_layout.findViewById(R.id.basics_teadertitle) as ImageView).visibility =
                                View.GONE
                            1 -> {
                                (view_layout.findViewById(R.id.basics_teadertitle) as ImageView).visibility =
                                    View.VISIBLE
                            }
                            2 -> {
                                (view_layout.findViewById(R.id.basics_teadertitle) as ImageView).visibility =
                                    View.VISIBLE
                                (view_layout.findViewById(R.id.basics_teadertitle) as ImageView).setBackgroundResource(
                                    R.mipmap.mc1
                                )
                            }
                        }
                        (view_layout.findViewById(R.id.basics_sex) as TextView).text = body.body.sex

                        (view_layout.findViewById(R.id.basics_introduce) as TextView).text =
                            body.body.self_introduction
                        // An empty level name shows fixed placeholder text instead of a blank
                        // field.
                        if (body.body.level_name == "") {
                            (view_layout.findViewById(R.id.basics_grade) as TextView).text = "暂无等级"
                        } else {
                            (view_layout.findViewById(R.id.basics_grade) as TextView).text =
                                body.body.level_name

                        }
                        (view_layout.findViewById(R.id.basics_phone) as TextView).text = body.body.phone
                        (view_layout.findViewById(R.id.basics_urgent) as TextView).text =
                            body.body.emergency_phone
                        // Reached only on full success, so a detached fragment or an error code
                        // keeps the refetch pending.
                        changedate = false


                    } else if (body.header.rspCode === 401) {
                        // For 401 the server message is shown and nothing else happens.
                        showToast(body.header.rspMsg)
                    } else if (body.header.rspCode === 1002) {
                        showToast(body.header.rspMsg)
                        // For 1002 the message is shown and then LoginActivity opens.
                        skip<LoginActivity>(LoginActivity::class.java)
                    } else {
                        // Any other code, for example 500, gets the generic connection toast.
                        showToast("服务器连接失败~")
                    }


                }
            }
            )

    }

    /**
     * Registers the uploaded url and thumb as the user's head image. On success it calls
     * getMessage, so the header is reloaded from the URL the server now returns.
     */
    fun post(url: Imagess.Body) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/updateHeadImg_v2"))
            .putKeyCode("access_token", access_token)
            .putKeyCode("head_img", url.url)
            .putKeyCode("head_img_thumb", url.thumb)
            .AskHead("m_api/User/updateHeadImg_v2", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    showToast("网络异常,请检查您的网络~")
                }

                override fun Success(content: String?) {
                    val body = Gson().fromJson(content, Code::class.java)
                    // Success here refetches the profile; a 401 shows the server text, and every
                    // other code shows a fixed failure toast.
                    if (body.header.rspCode === 0) {
                        getMessage()
                        showToast("上传成功~")
                    } else if (body.header.rspCode === 401) {
                        showToast(body.header.rspMsg)
                    } else {
                        showToast("上传失败~")
                    }
                }
            })
    }


    /**
     * Each tap acts only when clickutil.isFastDoubleClick returns true. The wallet screen receives
     * "pass" set to 1, and the sample tap passes the current example_pic.
     */
    override fun setListener() {
        (view_layout.findViewById(R.id.basics_header) as ImageView).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                headerPresenter?.showHeadDialog()
            }
        }
        (view_layout.findViewById(R.id.basics_grade) as TextView).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                AnkoInternals.internalStartActivity(context!!, GradeActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        }
        (view_layout.findViewById(R.id.basics_introduce) as TextView).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                AnkoInternals.internalStartActivity(context!!, SuggestActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        }
        (view_layout.findViewById(R.id.basics_urgent) as TextView).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                AnkoInternals.internalStartActivity(context!!, UrgentActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        }
        (view_layout.findViewById(R.id.basics_modify) as TextView).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                AnkoInternals.internalStartActivity(context!!, ModifyLoginActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        }
        (view_layout.findViewById(R.id.basics_money) as TextView).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                AnkoInternals.internalStartActivity(context!!, ForgetWalletActivity::class.java, arrayOf<Pair<String, Any?>>("pass" to 1))

            }
        }
        (view!!.findViewById(R.id.basics_sl) as TextView).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                showImageDialog(example_pic)
            }
        }
    }

    /**
     * 查看大图
     */
    fun showImageDialog(image: String) {
        // Full-size viewer for a single image URL loaded with Glide.
        val dlg = Dialog(activity, R.style.ImageloadingDialogStyle)
        dlg.setContentView(R.layout.dialog_lookimg)
        val imageView = dlg.findViewById(R.id.lookimg_img) as ImageView
        val close = dlg.findViewById(R.id.lookimg_close) as ImageView
        Glide.with(activity).load(image).into(imageView)
        // Touches outside the dialog do not close it, so the close icon is the only way out.
        dlg.setCanceledOnTouchOutside(false)

        val w = dlg.window
        // Places the window at x 0, y 40; onWindowAttributesChanged then applies the changed
        // attributes.
        val lp = w!!.attributes
        lp.x = 0
        lp.y = 40

        dlg.onWindowAttributesChanged(lp)

        close.setOnClickListener {
            dlg.dismiss()
        }
        dlg.show()
    }


    // 请求码：1 拍照，2 相册
    override fun takePhoto() {
        // Camera and album both ask for the same three permissions; only the request code passed
        // along differs.
        checkPersimm(1, permissions)
    }

    override fun takeAlbum() {
        checkPersimm(2, permissions)
    }

    /**
     * Built on first use in checkPersimm with the host activity and this fragment.
     */
    private var auth: AuthorityUtil? = null
    private val permissions = arrayOf<String>(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * When permission is granted, code 1 starts the camera and any other code opens the album, and
     * the head dialog is closed either way. Error is empty, so a refusal does nothing in this
     * callback.
     */
    private fun checkPersimm(num: Int, permission: Array<String>) {
        if (auth == null) {
            auth = AuthorityUtil(activity!!, this)
        }
        auth!!.ApplyFor(permission, num, object : AuthorityUtil.OnCheckPermission {
            override fun Success() {
                if (num == 1) {
                    headerPresenter!!.takePhoto(num)
                } else {
                    headerPresenter!!.selectFromAlbum()
                }
                headerPresenter!!.hideDialog()
            }

            override fun Error() {
            }
        })
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Counts the granted entries. For example, if 3 are requested and 2 are granted, s is 2,
        // not 3, so the denial branch runs.
        var s = 0
        for (i in permissions.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                s++
            }
        }
        // Each request-code branch checks whether every requested permission was granted.
        if (requestCode == 1 || requestCode == 2) {
            when (requestCode) {
                1 -> {
                    if (s == permissions.size) {
                        showToast("相机权限授予成功")
                        // After a full grant the dialog is closed and the same action runs as in
                        // checkPersimm's Success.
                        headerPresenter!!.hideDialog()

                        headerPresenter!!.takePhoto(1)
                    } else {
                        // On a partial or full denial the dialog still closes, and the toast
                        // points the user to system settings.
                        headerPresenter!!.hideDialog()

                        showToast("很抱歉，相机权限被禁止，请在【设置】中权限管理中授予权限")
                    }
                }
                2 -> {
                    if (s == permissions.size) {
                        showToast("文件读写权限授予成功")
                        headerPresenter!!.hideDialog()
                        headerPresenter!!.selectFromAlbum()
                    } else {
                        headerPresenter!!.hideDialog()
                        showToast("很抱歉，文件读写权限被禁止，请在【设置】中权限管理中授予权限")
                    }
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A resultCode of 0 is Activity.RESULT_CANCELED, so a backed-out camera, album or crop
        // screen stops here.
        if (resultCode == 0) {
            return
        }
        // 2：相册选图，3：拍照，4：裁剪结果
        when (requestCode) {
            2 -> {
                if (data != null) {
                    // Converts the returned content URI to a file path, because the crop screen
                    // takes a path.
                    startCropImageActivity(
                        FileUtil.getRealFilePath(
                            activity,
                            data!!.data
                        )
                    )
                }
            }
            3 -> {
                // The intent data is not read here; the photo is taken from this fixed file in
                // external storage.
                val file =
                    File(Environment.getExternalStorageDirectory().toString() + "/iMon.jpg")
                startCropImageActivity(file.absolutePath)
            }
            4 -> {
                if (data != null) {
                    // The crop screen returns the cropped image path under "result_path".
                    val datapath = data!!.getStringExtra("result_path")
                    val uri = Uri.fromFile(File(datapath))
                    ImageBitmap(uri)
                }
            }
        }


    }


    private fun startCropImageActivity(path: String) {
        val intent = Intent(activity, ClipImageActivity::class.java)
        // The path goes under "ptph", and request code 4 brings the crop result back to the branch
        // 4 case of onActivityResult.
        intent.putExtra("ptph", path)
        startActivityForResult(intent, 4)
    }


    private fun ImageBitmap(data: Uri) {
        // Turns the cropped image URI into a File for upload.
        val file = BitmapToByte.uri2File(data, activity!!)
        postphoto(file)
    }

    private fun postphoto(file: File) {
        // The dialog is shown before the background work starts, and every outcome below dismisses
        // it.
        dialog = LoadinDialog.show(activity!!, "正在上传头像~请稍后~")
        // Any exception thrown in the background block lands in this handler, which dismisses the
        // dialog and reports failure on the UI thread.
        doAsync({ e ->
            Log.e("postphoto", e.toString())
            activity?.runOnUiThread {
                dialog?.dismiss()
                getImageListFail(e.toString())
            }
        }) {
            val client = OkHttpClient()
            // Compresses the cropped file before upload; the size of the result is only logged.
            val file1 = (Compressor(context)
                .compressToFile(file))
            Log.w("压缩后照片大小i", "" + FileInputStream(file1).use { it.available() })
            var requestBody: MultipartBody.Builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
            if (file1 != null) {
                //创建RequestBody
                var body = okhttp3.RequestBody.create(
                    okhttp3.MediaType.parse("image/*"),
                    file1!!
                )
                // The multipart form holds the compressed file plus auth, w, h and is_watermark 0.
                requestBody.addFormDataPart("file", file1.name, body)
                requestBody.addFormDataPart("auth", getAuth())
                requestBody.addFormDataPart("w", getW())
                requestBody.addFormDataPart("h", getH())
                requestBody.addFormDataPart("is_watermark", "0")
                //创建Request
                var request: Request = Request.Builder()
                    .url(HttpUtil.uploadUrl)
                    .post(requestBody.build())
                    .tag(this)
                    .build()
                // enqueue runs the call asynchronously, so both callbacks run off the main thread
                // and use uiThread to touch views and the dialog.
                client.newBuilder()
                    .build()
                    .newCall(request)
                    .enqueue(object : Callback {
                        override fun onFailure(call: Call?, e: IOException?) {

                            uiThread {
                                getImageListFail(e.toString())
                                dialog?.dismiss()
                            }

                        }

                        override fun onResponse(call: Call?, response: Response?) {

                            val body = response!!.body()!!
                            val str = body.string()
                            // A body that cannot be parsed becomes null, so it takes the same
                            // failure path as a missing header.
                            val image = try {
                                Gson().fromJson(str, Imagess::class.java)
                            } catch (e: Exception) {
                                null
                            }
                            if (image == null || image.header == null) {
                                uiThread {
                                    getImageListFail("")
                                    dialog?.dismiss()
                                }
                                return
                            }
                            if (image.header.rspCode == 0) {
                                uiThread {
                                    // Shows a rounded preview from the uncompressed cropped file
                                    // at once. post then registers the uploaded URLs, and its
                                    // refetch reloads the header from the server.
                                    val bitmap = BitmapFactory.decodeFile(file.path)
                                    val view_layout = view_layout
                                    // Skips the preview when the layout is gone, but still
                                    // registers the image.
                                    if (view_layout != null) {
                                        val view =
                                            view_layout.findViewById(R.id.basics_header) as ImageView?
                                        view?.setImageBitmap(
                                            ImageUtil.toRoundBitmap(
                                                bitmap
                                            )
                                        )
                                    }

                                    post(image.body)
                                    dialog!!.dismiss()
                                }
                            } else {
                                uiThread {
                                    // When the upload server rejects the file, its own rspMsg is
                                    // shown and post is not called.
                                    showToast(image.header.rspMsg)
                                    dialog!!.dismiss()
                                }
                            }


                        }
                    })
            } else {
                uiThread {
                    // Reached when compression returns null.
                    getImageListFail("上传图片有异常,请重新申请~")
                    dialog!!.dismiss()
                }
            }


        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here closes a loading dialog left open by an unfinished upload before the
        // fragment goes away. The EventBus registration from init is undone at the same point.
        if (dialog != null) {
            dialog!!.dismiss()
        }
        EventBus.getDefault().unregister(this)
    }
}
