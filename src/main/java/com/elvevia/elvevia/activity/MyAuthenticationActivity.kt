/*
 * Runs a real-name verification screen: the user enters name, sex, ID card number and an emergency
 * contact number, and attaches three images (head image, ID card, hand-held card) by camera or
 * album. Tapping a picture area sets the slot i and opens the presenter's dialog. After the
 * permission check, the picked image returns through onActivityResult and ImageBitmap, which
 * stores its Uri in array. On submit the form is validated and the images are uploaded one at a
 * time, with getImageListSucc starting each next upload and collecting results in arr. Once all
 * three results are in, Authentication posts the form and routes on the response code.
 */
package com.elvevia.elvevia.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.google.gson.Gson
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
import com.elvevia.elvevia.util.IDUserCard
import com.elvevia.elvevia.util.PostImageUtil
import com.elvevia.elvevia.widget.ForbidEmojiEditText
import com.elvevia.elvevia.widget.LoadinDialog
import org.jetbrains.anko.find
import org.jetbrains.anko.imageBitmap
import org.jetbrains.anko.startActivity
import java.io.File

class MyAuthenticationActivity : BaseActivity(), HeaderPresenter.TakeAlbumOnClick, HeaderPresenter.TakePhotoOnClick, ImageService {
    /**
     * Loading dialog, created on the first submit in upFile and reused after that. ShowToast and
     * getImageListFail call hide() on it with !!, so they rely on a submit having created it.
     */
    private var dialog: Dialog? = null
    private lateinit var file: File
    /**
     * Index into array of the image being uploaded. It is reset to 0 in upFile and advanced by
     * getImageListSucc after each upload succeeds.
     */
    private var ii = 0
    /**
     * Where the token comes from: 0 means the starting intent, any other value means the "login"
     * preferences.
     */
    private var key = 0
    private var perference: SharedPreferences? = null
    val headerPresenter = HeaderPresenter(this)
    /**
     * Picked image Uris by slot: 0 head image, 1 ID card, 2 hand-held. Each slot stays null until
     * an image is picked for it.
     */
    private var array = arrayOfNulls<Uri>(3)
    /**
     * Upload results kept in the order the images were uploaded. Authentication reads them by
     * position, so the order must match array.
     */
    private val arr = java.util.ArrayList<Imagess.Body>()
    private var access_token = ""
    private var sex = ""
    /**
     * Slot currently being filled, from 1 to 3. It is set by the picture-area clicks and read by
     * onActivityResult and ImageBitmap to route the result.
     */
    private var i = 1
    private val util: PostImageUtil by lazy { PostImageUtil(this) }
    private var btutils: ClickUtils = ClickUtils()
    private var permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val auth = AuthorityUtil(this)

    /**
     * Chains the uploads. Each success stores its result and moves ii forward. For example, after
     * the first success arr has 1 item and ii is 1, so array[1] is uploaded next; after the third
     * success arr.size equals 3 and the form is sent.
     */
    override fun getImageListSucc(url: Imagess.Body) {
        arr.add(url)
        ii++
        if (arr.size == array.size) {
            Authentication(arr)
        } else {
            val uri2File = BitmapToByte.uri2File(array[ii]!!, this)
            util.image(uri2File, this, 1)
        }
    }

    override fun getAuth(): String {
        return "123456"
    }

    /**
     * Fixed width reported to the image service for every upload.
     */
    override fun getW(): String {
        return "150"
    }

    override fun getH(): String {
        // Reports 150 while ii is 0, which is the head image, and 80 once ii has moved on to the
        // card images.
        return if (ii == 0) "150" else "80"
    }

    override fun ShowToast(str: String) {
        dialog!!.hide()
        showToast(str)
    }

    override fun getLayout(): Int {
        return R.layout.authen_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, this.resources.getColor(R.color.pager_back))
        showActionBar("实名认证", "")
        perference = getSharedPreferences("login", MODE_PRIVATE)
        headerPresenter.setTakePhotoOnClick(this)
        headerPresenter.setTakeAlbumOnClick(this)
        // An absent "key" extra also reads as 0, so the token is then taken from the intent.
        key = intent.getIntExtra("key", 0)
        if(key == 0) {
            access_token = intent.getStringExtra("access_token")
        }else{
            access_token = perference?.getString("access_token", "")!!
        }
    }

    override fun setListener() {
        // In this listener and the ones below, the action runs only when
        // btutils.isFastDoubleClick() returns true.
        find<TextView>(R.id.authen_login).setOnClickListener {
            if (btutils.isFastDoubleClick())
                skip(LoginActivity::class.java)
        }
        find<RadioGroup>(R.id.authen_rg).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.authen_rb1 -> {
                    sex = "男"
                }
                R.id.authen_rb2 -> {
                    sex = "女"
                }
            }
        }
        find<LinearLayout>(R.id.authen_header_lin).setOnClickListener {
            if (btutils.isFastDoubleClick()) {
                // Records which slot the next camera or album result belongs to before the picker
                // dialog opens.
                i = 1
                requestPermissions()
            }
        }
        find<LinearLayout>(R.id.authen_card_lin).setOnClickListener {
            if (btutils.isFastDoubleClick()) {
                i = 2
                requestPermissions()
            }
        }
        find<LinearLayout>(R.id.authen_hand_lin).setOnClickListener {
            if (btutils.isFastDoubleClick()) {
                i = 3
                requestPermissions()
            }
        }
        find<ImageView>(R.id.authen_header).setOnClickListener {
            // Preview opens only once this slot holds a Uri, and passes the Uri to
            // LookImageActivity as a string.
            if (btutils.isFastDoubleClick() && array[0] != null)
                startActivity<LookImageActivity>("array" to array[0].toString())
        }
        find<ImageView>(R.id.authen_card).setOnClickListener {
            if (btutils.isFastDoubleClick() && array[1] != null)
                startActivity<LookImageActivity>("array" to array[1].toString())
        }
        find<ImageView>(R.id.authen_hand).setOnClickListener {
            if (btutils.isFastDoubleClick() && array[2] != null)
                startActivity<LookImageActivity>("array" to array[2].toString())
        }
        find<Button>(R.id.authen_button).setOnClickListener {
            if (btutils.isFastDoubleClick())
                upFile()
        }
    }

    private fun upFile() {
        // Checks run in this order and only the first failure is shown: name, sex, ID number via
        // IDUserCard, at least 11 characters of emergency number, then all three images.
        if (find<ForbidEmojiEditText>(R.id.authen_name).text.toString() == "") {
            showToast("请输入您的姓名~")
        } else if(sex == ""){
            showToast("请选择您的性别~")
        } else if (!IDUserCard.IDCardValidate(find<EditText>(R.id.authen_ID_card).text.toString())) {
            showToast("请输入正确的身份证号~")
        } else if (find<EditText>(R.id.authen_urgent).text.length < 11) {
            showToast("请输入正确的紧急联系人号码~")
        } else if (array.size != 3 || ( array[0] == null || array[1] == null || array[2] == null)) {
            showToast("请上传正确图片~")
        } else {
            if (dialog == null) {
                dialog = LoadinDialog.show(this, "提交中")
            } else {
                dialog!!.show()
            }
            // Restarts the chain at slot 0, so getH and getImageListSucc work from the first
            // image.
            ii = 0
            try {
                // The button stays disabled while the chain runs. It is turned back on when an
                // upload fails, the request returns, or the catch below runs.
                find<Button>(R.id.authen_button).isEnabled = false
                find<Button>(R.id.authen_button).text = "提交中..."
                // Only the first upload starts here; getImageListSucc starts the rest.
                val uri2File = BitmapToByte.uri2File(array[ii]!!, this)
                if(uri2File != null){
                    util.image(uri2File, this, 1)
                }
            } catch (e: Exception) {
                find<Button>(R.id.authen_button).isEnabled = true
                find<Button>(R.id.authen_button).text = "提交"
                dialog!!.hide()
                Log.e("异常！！！！！！", e.message ?: "")
            }
        }
    }

    /**
     * Sends the form with arr mapped by position: 0 supplies head_img and head_img_thumb, 1 the ID
     * card front, 2 the hand-held image. The "sec" header is HttpUtil.setMD5 of the endpoint path.
     */
    private fun Authentication(arr: ArrayList<Imagess.Body>) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/auth_account"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("name", find<ForbidEmojiEditText>(R.id.authen_name).text.toString())
                .putKeyCode("sex", sex)
                .putKeyCode("ID_card", find<EditText>(R.id.authen_ID_card).text.toString())
                .putKeyCode("ID_card_pros", arr[1].url)
                .putKeyCode("ID_card_hand", arr[2].url)
                .putKeyCode("head_img_thumb", arr[0].thumb)
                .putKeyCode("head_img", arr[0].url)
                .putKeyCode("emergency", find<EditText>(R.id.authen_urgent).text.toString())
                .AskHead("m_api/User/auth_account", object: HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        // Clearing arr lets a retry collect three fresh results. The picked Uris
                        // in array are kept, so the user can resubmit without choosing the images
                        // again.
                        arr.clear()
                        dialog?.let { it.hide() }
                        find<Button>(R.id.authen_button).isEnabled = true
                        find<Button>(R.id.authen_button).text = "提交"
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        dialog?.let { it.hide() }
                        arr.clear()
                        find<Button>(R.id.authen_button).isEnabled = true
                        find<Button>(R.id.authen_button).text = "提交"
                        val body = Gson().fromJson(content, Authen::class.java)
                        // Code 0 opens ExamineActivity and closes this screen, 401 shows the
                        // server message, 1002 shows it and goes to login, and any other code
                        // shows a generic failure.
                        if (body.header.rspCode == 0) {
                            startActivity<ExamineActivity>("isCheck" to body.body.isCheck, "checkDesc" to 6)
                            finish()
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                        } else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            skip(LoginActivity::class.java)
                        } else {
                            showToast("认证失败，请稍后再试~")
                        }
                    }

                })
    }

    override fun getImageListFail(str: String) {
        showToast("图片提交失败，请稍后再试~")
        arr.clear()
        // Unlike a network error after the uploads, a failed upload also clears every picked
        // image, so all three must be chosen again.
        array = arrayOfNulls(3)
        find<Button>(R.id.authen_button).isEnabled = true
        find<Button>(R.id.authen_button).text = "提交"
        dialog!!.hide()
    }

    private fun requestPermissions() {
        // Only opens the presenter's camera or album dialog; the permission check happens later in
        // takePhoto or takeAlbum.
        headerPresenter.showHeadDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 相册返回
            2 -> {
                if (data != null) {
                    ImageBitmap(data.data!!)
                }
            }
            // 相机返回，照片存于每个位置各自的文件
            3 -> {
                when (i) {
                    1 -> {
                        if (resultCode == Activity.RESULT_OK) {
                            // Each slot's camera shot is read from its own file under external
                            // storage, chosen by i.
                            file = File(Environment.getExternalStorageDirectory(), "iMon.jpg")
                            ImageBitmap(Uri.fromFile(file))
                        }
                    }
                    2 -> {
                        if (resultCode == Activity.RESULT_OK) {
                            file = File(Environment.getExternalStorageDirectory(), "iMon1.jpg")
                            ImageBitmap(Uri.fromFile(file))
                        }
                    }
                    3 -> {
                        if (resultCode == Activity.RESULT_OK) {
                            file = File(Environment.getExternalStorageDirectory(), "iMon2.jpg")
                            ImageBitmap(Uri.fromFile(file))
                        }
                    }
                }
            }
            // As with code 2, only a missing intent is checked here, not resultCode.
            4 -> if (data != null) {
                ImageBitmap(data.data)
            }
        }
    }

    private fun ImageBitmap(data: Uri?) {
        if(data != null) {
            // Decodes the whole image to show as a preview. The Uri, not the bitmap, is what is
            // stored and later uploaded.
            val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, data)
            when (i) {
                1 -> {
                    find<ImageView>(R.id.authen_header).imageBitmap = bitmap
                    array[0] = data
                }
                2 -> {
                    find<ImageView>(R.id.authen_card).imageBitmap = bitmap
                    array[1] = data
                }
                3 -> {
                    find<ImageView>(R.id.authen_hand).imageBitmap = bitmap
                    array[2] = data
                }
            }
        }
    }

    override fun takePhoto() {
        // Request code 1 marks a camera request and 2 an album request, both here and in
        // onRequestPermissionsResult. Both ask for the same three permissions.
        checkPersimm(1, permissions)
    }

    override fun takeAlbum() {
        checkPersimm(2, permissions)
    }

    /**
     * 检查权限
     */
    private fun checkPersimm(num: Int, permission: Array<String>) {
        auth.ApplyFor(permission, num, object : AuthorityUtil.OnCheckPermission {
            override fun Success() {
                if (num == 1) {
                    // Passes the current slot to the presenter. onActivityResult then reads the
                    // file that matches that same i.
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

    /**
     * requestPermissions执行结果的回调
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var s = 0
        // This loop's i hides the slot field only inside the loop; takePhoto(i) below gets the
        // field.
        for (i in permissions.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                s += 1
            }
        }
        // Continues only when every requested permission was granted. Otherwise this callback does
        // nothing.
        if (s == permissions.size) {
            when (requestCode) {
                1 -> {
                    if (s == permissions.size) {
                        showToast("相机权限授予成功")
                        headerPresenter.hideDialog()
                        headerPresenter.takePhoto(i)
                    } else {
                        headerPresenter.hideDialog()
                        showToast("很抱歉，相机权限被禁止，请在【设置】中权限管理中授予权限")
                    }
                }
                2 -> {
                    if (s == permissions.size) {
                        showToast("文件读写权限授予成功")
                        headerPresenter.hideDialog()
                        headerPresenter.selectFromAlbum()
                    } else {
                        headerPresenter.hideDialog()
                        showToast("很抱歉，文件读写权限被禁止，请在【设置】中权限管理中授予权限")
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the dialog here keeps it from outliving the activity's window.
        dialog?.dismiss()
    }
}
