/*
 * Collects a real-name verification form (name, sex, ID number, emergency contact) and three
 * photos: portrait, ID front and ID held in hand. Each photo comes from the camera or album
 * through HeaderPresenter after a permission check. The portrait also passes through a crop
 * screen, and every chosen Uri lands in the slot of array picked by field i. On submit, the three
 * Uris upload one after another through PostImageUtil, whose callbacks advance ii and collect
 * results in arr. Once three results exist, Authentication posts the form with the returned urls.
 */
package com.elvevia.elvevia.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import com.fm.openinstall.OpenInstall
import com.google.gson.Gson
import com.v5kf.client.ui.utils.FileUtil
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Authen
import com.elvevia.elvevia.bean.Imagess
import com.elvevia.elvevia.module.GlideCircle.ImageService
import com.elvevia.elvevia.module.header.HeaderPresenter
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.AuthorityUtil
import com.elvevia.elvevia.util.BitmapToByte
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.EdittextUtil
import com.elvevia.elvevia.util.IDUserCard
import com.elvevia.elvevia.util.PostImageUtil
import com.elvevia.elvevia.util.clipphoto.ClipImageActivity
import com.elvevia.elvevia.widget.LoadinDialog

import java.io.File

import kotlinx.android.synthetic.main.authen_activity.*
import org.jetbrains.anko.startActivity

@Suppress("DEPRECATION")
class AuthenticationActivity : BaseActivity(), HeaderPresenter.TakeAlbumOnClick, HeaderPresenter.TakePhotoOnClick, ImageService {

    //等待条
    private var dialog: Dialog? = null
    //截图之后的文件
    private var file: File? = null
    /**
     * Index of the image being uploaded. upFile resets it to 0 and each successful upload
     * increments it. getH reads it to size the request.
     */
    private var ii = 0
    /**
     * 0 means the access token comes from the launching intent; any other value reads it from the
     * "login" preferences.
     */
    private var key = 0
    //SP存储
    private var perference: SharedPreferences? = null
    //选择拍照或者相册的弹框
    val headerPresenter = HeaderPresenter(this)
    /**
     * Photo slots: 0 is the portrait, 1 the ID front, 2 the hand-held ID. upFile refuses to submit
     * while any slot is null, and an upload failure replaces the whole array with nulls.
     */
    private var array = arrayOfNulls<Uri>(3)
    /**
     * Upload results in upload order. Its size is compared with array.size to detect completion,
     * and the request reads it by index.
     */
    private val arr = ArrayList<Imagess.Body>()
    private var access_token = ""
    private var sex = ""
    /**
     * Which slot (1 to 3) the current pick targets. Row clicks set it, onActivityResult and
     * ImageBitmap read it later, so it must be set before the picker dialog opens.
     */
    private var i = 1
    //上传图片
    private val util by lazy {
        // Built with this activity as its ImageService, so this class supplies the upload
        // parameters and receives the result callbacks.
        PostImageUtil(this)
    }
    //防止重复点击
    private var btutils = ClickUtils()


    //权限检测
    private var permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Its ApplyFor request code reaches onRequestPermissionsResult, which handles codes 1 and 2.
     */
    private var auth = AuthorityUtil(this)

    /**
     * Each success appends and starts the next upload. After the first success arr.size is 1 and
     * ii is 1, so array[1] uploads. After the third, arr.size equals 3 and the form is sent.
     * Because each upload starts only after the previous one succeeds, arr keeps the slot order.
     */
    override fun getImageListSucc(url: Imagess.Body) {
        arr.add(url)
        ii++
        if (arr.size == array.size) {
            Authentication(arr)
        } else {
            // Later uploads pass 1 as the last argument, while the first one in upFile passes 0.
            util.image(BitmapToByte.uri2File(array[ii]!!, this), this, 1)
        }
    }

    override fun getAuth(): String {
        return "123456"
    }

    override fun getW(): String {
        return "150"
    }

    override fun getH(): String {
        // Returns "150" only while ii is 0, during the portrait upload, and "80" for the two ID
        // photos. getW always returns "150".
        return if (ii == 0) "150" else "80"
    }

    /**
     * Upload error path: hides the dialog and re-enables the button. dialog is non-null here only
     * because upFile creates it before any upload starts.
     */
    override fun ShowToast(str: String) {
        dialog!!.hide()
        showToast(str)
        authen_button.isEnabled = true
        authen_button.text = "下一步"
    }

    override fun getLayout(): Int {
        return R.layout.authen_activity
    }

    @SuppressLint("CutPasteId")
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("实名认证", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        //回调接口
        headerPresenter.setTakePhotoOnClick(this)
        headerPresenter.setTakeAlbumOnClick(this)
        // The key extra selects the token source; a missing extra counts as 0 and takes the intent
        // branch.
        key = intent.getIntExtra("key", 0)
        if (key == 0) {
            access_token = intent.getStringExtra("access_token")
        } else {
            access_token = perference?.getString("access_token", "")!!
        }
        EdittextUtil.setEditTextInhibitInputSpaChat(authen_name, 6, true)

    }

    @SuppressLint("CutPasteId")
    override fun setListener() {
        //立即登录
        authen_login.setOnClickListener {
            // Navigation runs only when isFastDoubleClick() returns true; every listener in this
            // class uses the same gate.
            if (btutils.isFastDoubleClick()) {
                skip(LoginActivity::class.java)
            }
        }
        // sex stays empty until a radio button is checked, and upFile rejects an empty value.
        authen_rg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.authen_rb1 -> sex = "男"
                R.id.authen_rb2 -> sex = "女"
            }
        }
        //上传头像
        authen_header_lin.setOnClickListener {
            if (btutils.isFastDoubleClick()) {
                // i is set before the picker opens so the later activity result is stored in the
                // portrait slot.
                i = 1
                requestPermissions()

            }
        }
        //上传身份证
        authen_card_lin.setOnClickListener {
            if (btutils.isFastDoubleClick()) {
                i = 2
                requestPermissions()
            }
        }
        //上传手持身份证
        authen_hand_lin.setOnClickListener {
            if (btutils.isFastDoubleClick()) {
                i = 3
                requestPermissions()
            }

        }
        //查看图片
        authen_header.setOnClickListener {
            // The preview screen opens only for a filled slot and receives the Uri as a string.
            if (btutils.isFastDoubleClick()) {
                if (array[0] != null) {
                    startActivity<LookImageActivity>("array" to array[0].toString())
                }
            }
        }
        authen_card.setOnClickListener {
            if (btutils.isFastDoubleClick()) {
                if (array[1] != null) {
                    startActivity<LookImageActivity>("array" to array[1].toString())
                }
            }
        }
        authen_hand.setOnClickListener {
            if (btutils.isFastDoubleClick()) {
                if (array[2] != null) {
                    startActivity<LookImageActivity>("array" to array[2].toString())

                }

            }

        }
        authen_button.setOnClickListener {
            if (btutils.isFastDoubleClick()) {
                upFile()
            }
        }
    }

    //提交验证
    private fun upFile() {
        // Checks run in order and only the first failure shows a message: name, sex, ID number,
        // emergency number length of at least 11, then the three photos.
        if (authen_name.text.toString() == "") {
            showToast("请输入您的姓名~")
        } else if (sex == "") {
            showToast("请选择您的性别~")
        } else if (!IDUserCard.IDCardValidate(authen_ID_card.text.toString().toLowerCase())) {
            showToast("请输入正确的身份证号~")
        } else if (authen_urgent.text.length < 11) {
            showToast("请输入正确的紧急联系人号码~")
        } else if (array.size == 3 && array[0] != null && array[1] != null && array[2] != null) {
            // The loading dialog is created on first submit and reused afterwards.
            if (dialog == null) {
                dialog = LoadinDialog.show(this, "提交中")
            } else {
                dialog!!.show()
            }
            // Resets the chain so the upload sequence starts at the portrait slot.
            ii = 0
            try {
                authen_button.isEnabled = false
                authen_button.text = "提交中..."
                val file = BitmapToByte.uri2File(array[ii]!!, this)
                if (file != null) {
                    util.image(file, this, 0)
                }
            } catch (e: Exception) {
                // Any exception while starting the first upload restores the button and hides the
                // dialog.
                authen_button.isEnabled = true
                authen_button.text = "提交"
                dialog!!.hide()
                Log.e("异常！！！！！！", e.message)
            }
        } else if (array[0] == null) {
            showToast("请上传头像~~")
        } else if (array[1] == null) {
            showToast("请上传身份证正面~~")
        } else if (array[2] == null) {
            showToast("请上传手持身份证照片~~")
        } else {
            Log.e("小于三张图片", "aaaaaaaaaaaa")
        }
    }

    //网络请求
    private fun Authentication(arr: ArrayList<Imagess.Body>) {
        // The sec header is the MD5 of the endpoint path. arr[0] supplies both the portrait url
        // and its thumb, arr[1] the ID front and arr[2] the hand-held photo, which relies on the
        // ordered upload chain.
        HttpUtil
                .putHead("sec", HttpUtil.setMD5("m_api/User/auth_account"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("name", authen_name.text.toString())
                .putKeyCode("sex", sex)
                .putKeyCode("ID_card", authen_ID_card.text.toString())
                .putKeyCode("ID_card_pros", arr[1]!!.url)
                .putKeyCode("ID_card_hand", arr[2]!!.url)
                .putKeyCode("head_img_thumb", arr[0]!!.thumb)
                .putKeyCode("head_img", arr[0]!!.url)
                .putKeyCode("emergency", authen_urgent.text.toString())
                .AskHead("m_api/User/auth_account", object : HttpUtil.OnDataListener {
                    // Clears the collected results so a retry starts from an empty list, then
                    // restores the button.
                    override fun Error(e: String?) {
                        arr.clear()
                        if (dialog != null)
                            dialog!!.hide()
                        authen_button.isEnabled = true
                        authen_button.text = "下一步"
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        if (dialog != null)
                            dialog!!.hide()
                        arr.clear()
                        val authen = Gson().fromJson(content, Authen::class.java)
                        // 0 reports an effect point, opens ExamineActivity with the server's
                        // isCheck and checkDesc 6, and closes this screen. 401 shows the server
                        // message and re-enables the button. 1002 shows the message and goes to
                        // login. Any other code shows a generic failure message.
                        when (authen.header.rspCode) {
                            0 -> {
                                //openinstall  数据统计回调
                                OpenInstall.reportEffectPoint("CompleteName", 1L)
                                startActivity<ExamineActivity>("isCheck" to authen.body.isCheck, "checkDesc" to 6)
                                finish()
                            }
                           401 -> {
                                authen_button.isEnabled = true
                                authen_button.text = "下一步"
                                showToast(authen.header.rspMsg)
                            }
                            1002 -> {
                                showToast(authen.header.rspMsg)
                                skip(LoginActivity::class.java)
                            }
                            else -> {
                                authen_button.isEnabled = true
                                authen_button.text = "下一步"
                                showToast("认证失败，请稍后再试~")
                            }
                        }
                    }
                })
    }
    //图片错误信息
    override fun getImageListFail(str: String) {
        // Besides restoring the button, it empties all three slots, so the user must pick every
        // photo again even though the old thumbnails stay visible.
        authen_button.isEnabled = true
        authen_button.text = "下一步"
        showToast("图片提交失败，请稍后再试~")
        arr.clear()
        array = arrayOfNulls(3)
        dialog!!.hide()
    }

    private fun requestPermissions() {
        headerPresenter.showHeadDialog()
    }

    //获取uri
    fun geturi(intent: Intent): Uri {
        var uri: Uri? = intent.data
        val cr = this.contentResolver
        if (ContentResolver.SCHEME_FILE == uri!!.scheme && intent.type!!.contains("image/")) {
            val fullName: String? = uri.encodedPath
            if (fullName != null) {
                var filePath: String?
                filePath = Uri.decode(fullName)
                val whereClause = StringBuffer()
                // the path is passed as a selection argument, not spliced into the query
                whereClause.append("(").append(MediaStore.Images.ImageColumns.DATA)
                        .append("=").append("?").append(")")
                // The path is bound as the single selection argument for the ? placeholder.
                val cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.ImageColumns._ID), whereClause.toString(), arrayOf(filePath), null)
                var index = 0
                cur.moveToFirst()
                while (!cur.isAfterLast) {
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID)
                    index = cur.getInt(index)
                    cur.moveToNext()
                }
                cur.close()
                if (index == 0) {
                } else {
                    val u = Uri.parse("content://media/external/images/media/" + index)
                    if (u != null) {
                        uri = u
                    }
                }
            }
        }
        return uri!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 2 is an album result read from the Intent. Code 3 is a camera result read back from
        // a fixed file per slot. Code 4 is the crop screen started by startCropImageActivity. Only
        // slot 1 goes through cropping; slots 2 and 3 are previewed directly.
        when (requestCode) {
            2 -> if (data != null) {
                if (i == 1) {
                    startCropImageActivity(FileUtil.getRealFilePath(this, geturi(data)), i.toString())
                } else {
                    ImageBitmap(geturi(data))
                }
            }
            3 -> when (i) {
                1 -> if (resultCode == Activity.RESULT_OK) {
                    // Camera results are read from fixed names in the external storage root:
                    // iMon.jpg, iMon1.jpg and iMon2.jpg for slots 1, 2 and 3.
                    file = File(Environment.getExternalStorageDirectory(), "iMon" + ".jpg")
                    startCropImageActivity(file!!.absolutePath, i.toString())
                }
                2 -> if (resultCode == Activity.RESULT_OK) {
                    file = File(Environment.getExternalStorageDirectory(), "iMon1.jpg")
                    ImageBitmap(Uri.fromFile(file))
                }
                3 -> if (resultCode == Activity.RESULT_OK) {
                    file = File(Environment.getExternalStorageDirectory(), "iMon2.jpg")
                    ImageBitmap(Uri.fromFile(file))
                }
            }
            4 -> if (data != null) {
                // The crop screen returns the cropped file's path under "result_path", which is
                // wrapped as a file Uri.
                val datapath = data.getStringExtra("result_path")
                Log.e("剪切完照片路径", datapath)
                ImageBitmap(Uri.fromFile(File(datapath)))
            }
        }
    }

    /**
     * Passes the source path as "ptph" and the slot number as "name". The result returns under
     * request code 4.
     */
    private fun startCropImageActivity(path: String?, name: String?) {
        val intent = Intent(this@AuthenticationActivity, ClipImageActivity::class.java)
        intent.putExtra("ptph", path)
        intent.putExtra("name", name)
        startActivityForResult(intent, 4)
    }

    /**
     * Decodes the full image for the preview and stores the Uri in slot i - 1. A null Uri or an i
     * outside 1 to 3 changes nothing.
     */
    private fun ImageBitmap(data: Uri?) {
        if (data != null) {
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data)
            when (i) {
                1 -> {
                    authen_header.setImageBitmap(bitmap)
                    array[0] = data
                }
                2 -> {
                    authen_card.setImageBitmap(bitmap)
                    array[1] = data
                }
                3 -> {
                    authen_hand.setImageBitmap(bitmap)
                    array[2] = data
                }
            }
        }
    }

    //拍照
    override fun takePhoto() {
        checkPersimm(1, permissions)
    }

    //相册
    override fun takeAlbum() {
        checkPersimm(2, permissions)
    }

    /**
     * num 1 means camera and 2 means album. It doubles as the permission request code, so
     * onRequestPermissionsResult applies the same meaning. A refusal reported through Error does
     * nothing here.
     */
    private fun checkPersimm(num: Int, permission: Array<String>) {
        auth.ApplyFor(permission, num, object : AuthorityUtil.OnCheckPermission {
            override fun Success() {
                if (num == 1) {
                    headerPresenter.takePhoto(i)
                } else {
                    headerPresenter.selectFromAlbum()
                }
                headerPresenter.hideDialog()
            }

            override fun Error() {

            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each request-code branch checks whether every requested permission was granted.
        var s = 0
        for (i in permissions.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                s++
            }
        }
        if (requestCode == 1 || requestCode == 2) {
            when (requestCode) {
                1 -> if (s == permissions.size) {

                    showToast("相机权限授予成功")
                    headerPresenter.hideDialog()
                    //跳转拍照页面
                    headerPresenter.takePhoto(i)
                } else {
                    headerPresenter.hideDialog()
                    showToast("很抱歉，相机权限被禁止，请在【设置】中权限管理中授予权限")

                }
                2 -> if (s == permissions.size) {

                    showToast("文件读写权限授予成功")
                    headerPresenter.hideDialog()
                    //跳转到相册页面
                    headerPresenter.selectFromAlbum()
                } else {
                    headerPresenter.hideDialog()
                    showToast("很抱歉，文件读写权限被禁止，请在【设置】中权限管理中授予权限")
                }
            }
        }
    }

    /**
     * Dismissing avoids leaving a dialog attached to the window of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (dialog !=null){
            dialog!!.dismiss()
        }
    }
}
