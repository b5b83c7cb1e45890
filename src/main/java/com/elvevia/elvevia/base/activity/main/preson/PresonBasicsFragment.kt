/*
 * Shows and edits the signed-in user's profile. Each time the fragment resumes, it reads the saved
 * token from the "login" preferences, fetches the profile, fills the avatar and text views, and
 * writes three service values back into the same preferences. Tapping the address opens a
 * three-level region picker, and the chosen region is sent as the "address" field through get().
 * Tapping the avatar checks permissions first and then opens the header dialog; the image it
 * returns reaches onActivityResult, is compressed and uploaded, and the returned path is saved as
 * "headimg" through get(). In both post() and get(), rspCode 1002 clears the login flag and sends
 * the user to the login screen.
 */
package com.elvevia.elvevia.base.activity.main.preson

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lljjcoder.citypickerview.widget.CityPicker
import com.jalrilor.jalrilor.base.BaseFragment
import com.pkmmte.view.CircularImageView
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.emergency.EmergencyActivity
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.bean.Presones
import com.elvevia.elvevia.base.bean.images
import com.elvevia.elvevia.base.util.BitmapToByte
import com.elvevia.elvevia.base.util.GlideCircle.GlideCircleTransform
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.PictureUtil.HeaderPresenter
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import id.zelory.compressor.Compressor
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

/**
 * DEPRECATED_IDENTITY_EQUALS covers the `!==` comparisons of Int results in setListener() and
 * onActivityResult().
 */
@Suppress("DEPRECATION", "DEPRECATED_IDENTITY_EQUALS")
/**
* 用户信息
*/
class PresonBasicsFragment : BaseFragment() {


    /**
     * post() reloads this from preferences on every call, and get() sends whatever value post()
     * loaded last.
     */
    private var access_token = ""
    /**
     * Created from perference in init(); post() uses it to save the service fields.
     */
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var perference: SharedPreferences
    /**
     * Built with this fragment in init(); every call goes through ?., so nothing happens if it is
     * null.
     */
    private var headerPresenter: HeaderPresenter? = null
    override fun getLayout(): Int {
        return R.layout.presonbasics_fragment
    }

    /**
     * post() needs perference, editor and dialog, so this setup has to run before onResume() calls
     * it.
     */
    override fun init() {
        perference = context.getSharedPreferences("login", Context.MODE_PRIVATE)
        editor = perference.edit()
        headerPresenter = HeaderPresenter(this)
        dialog = CustomDialog(context, R.style.CustomDialog)

    }

    /**
     * Runs on every resume, so the views refresh after returning from EmergencyActivity or any
     * other screen.
     */
    override fun onResume() {
        super.onResume()
        post()
    }

    /**
     * 获取用户信息
     */
    private fun post() {

        // Falls back to the default when no token has been saved under "login".
        access_token = perference.getString("access_token", "")
        // The "sec" header is HttpUtil.setMD5 of the endpoint path; get() and uploadMultiFile()
        // build it the same way for their own paths.
        val md5 = HttpUtil.setMD5("Master/Cusers/userInfo")
        // Shown before the request and hidden at the start of both callbacks.
        dialog?.show()
        HttpUtil.putHead("sec", md5).putKeyCode("access_token", access_token)
                .AskHead("Master/Cusers/userInfo", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试~~")
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        // If the fragment is no longer attached, the result is dropped before
                        // context or view_layout are used; the Error path only hides the dialog
                        // and shows a toast.
                        if (!isAdded) return
                        val body: Presones = Gson().fromJson(content, Presones::class.java)
                        when {
                            body.header.rspCode == 0 -> {
                                // Glide shows person_icon while loading and if the load fails, and
                                // crops the loaded image to a circle.
                                Glide.with(context)
                                        .load(body.body?.headImg)
                                        .placeholder(R.mipmap.person_icon)// 占位Drawable目标模型
                                        .error(R.mipmap.person_icon)// 错误的Drawable  目标模型
                                        .transform(GlideCircleTransform(context))
                                        .into(view_layout?.findViewById<CircularImageView>(R.id.preson_icon))
                                view_layout?.findViewById<TextView>(R.id.preson_name)?.text = body.body.userName
                                view_layout?.findViewById<TextView>(R.id.preson_IDCard)?.text = body.body.iDCard
                                view_layout?.findViewById<TextView>(R.id.preson_sex)?.text = body.body.sex
                                view_layout?.findViewById<TextView>(R.id.preson_phone)?.text = body.body.phone
                                view_layout?.findViewById<TextView>(R.id.preson_emergencyPhone)?.text = body.body.emergencyPhone
                                view_layout?.findViewById<TextView>(R.id.preson_address)?.text = body.body.address
                                // commit() writes synchronously, so the three keys are saved
                                // before this callback returns.
                                editor.putString("serviceType", body.body.serviceType)
                                        .putString("serviceJob", body.body.serviceJob)
                                        .putString("serviceAddress", body.body.serviceAddress)
                                        .commit()
                            }
                            // The session has ended: the login flag is cleared, LoginActivity
                            // opens and the host activity finishes.
                            body.header.rspCode == 1002 -> {
                                showToast(body.header.rspMsg)
                                LoginUtil.setLogin(false)
                                skip(LoginActivity::class.java)
                                activity.finish()
                            }
                            else -> {
                                showToast(body.header.rspMsg)
                            }
                        }


                    }

                })
    }

    /**
     * province1, city1 and area1 hold the trimmed picker values; name holds them joined by commas,
     * e.g. "江苏省,常州市,天宁区".
     */
    private var province1: String = ""
    private var city1: String = ""
    private var area1: String = ""
    private var name: String = ""
    private var dialog: CustomDialog? = null

    /**
     * 选择地址
     */
    private fun selectAddress() {
        // The picker starts on 江苏省/常州市/天宁区 and shows 7 rows. Only the province wheel wraps around.
        // onlyShowProvinceAndCity(false) keeps the district level, so citySelected[2] is filled.
        val cityPicker: CityPicker = CityPicker.Builder(context).textSize(14)
                .title("地址选择")
                .titleBackgroundColor("#FFFFFF")
                .confirTextColor("#696969")
                .cancelTextColor("#696969")
                .province("江苏省")
                .city("常州市")
                .district("天宁区")
                .textColor(Color.BLACK)
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .onlyShowProvinceAndCity(false)
                .build()

        // The listener is set right after show(). Both run on the main thread, so no selection can
        // arrive before it is attached.
        cityPicker.show()

        //监听方法，获取选择结果
        cityPicker.setOnCityItemClickListener(object : CityPicker.OnCityItemClickListener() {
            override fun onSelected(citySelected: Array<String>) {

                //省份
                val province: String = citySelected[0]
                //城市
                val city: String = citySelected[1]
                //区县（如果设定了两级联动，那么该项返回空）
                val district: String = citySelected[2]
                //邮编
                val s: String = citySelected[3]
                //返回结果
                province1 = province.trim()
                city1 = city.trim()
                area1 = district.trim()
                // The view shows the parts separated by spaces ("江苏省 常州市 天宁区"), while the value
                // sent to the server uses commas.
                view_layout?.findViewById<TextView>(R.id.preson_address)?.text = "${province.trim()} ${city.trim()} ${district.trim()}"
                name = "${province.trim()},${city.trim()},${district.trim()}"
                get("address", name)
            }
        })


    }

    /**
     * 修改头像，收货地址
     */
    fun get(s: String, name: String) {
        // Sends one key/value update. It is called with "address" from the picker and with
        // "headimg" after an avatar upload.
        val md5 = HttpUtil.setMD5("Master/Cusers/updateUserInfo")
        HttpUtil.putHead("sec", md5).putKeyCode("access_token", access_token).putKeyCode("key", s).putKeyCode("value", name).AskHead("Master/Cusers/updateUserInfo", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("服务器繁忙，请稍后再试~~")
            }

            override fun Success(content: String?) {
                // rspCode 0 confirms the change, 401 only shows the server message, 1002 logs out,
                // and any other code shows the busy toast.
                val body = Gson().fromJson(content, Code::class.java)
                when {
                    body.header.rspCode == 0 -> {
                        showToast("修改成功")
                    }
                    body.header.rspCode == 401 -> {
                        showToast(body.header.rspMsg)
                    }
                    // This branch clears the saved login flag and opens login, like the same
                    // code in post().
                    body.header.rspCode == 1002 -> {
                        showToast(body.header.rspMsg)
                        LoginUtil.setLogin(false)
                        skip(LoginActivity::class.java)
                        activity.finish()
                    }
                    else -> showToast("服务器繁忙，请稍后再试~~")
                }

            }

        })
    }

    /**
     * 上传头像
     */
    @Suppress("DEPRECATION")
    private fun uploadMultiFile(file: File) {
        // The request is built off the main thread. Every UI step inside the OkHttp callbacks goes
        // through uiThread to get back to the main thread.
        doAsync {
            val fileBody: RequestBody = RequestBody.create(MediaType.parse("image/jpg"), file)
            val requestBody: RequestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM) //表单类型
                    .addFormDataPart("fileData", "head_image", fileBody)
                    .build()
            val request = Request.Builder()
                    .url("https://api.upload-service.example/Customer/cuploadpic/uploadpic")
                    .addHeader("sec", HttpUtil.setMD5("Customer/cuploadpic/uploadpic"))
                    .post(requestBody).build()
            //创建okHttpClient对象
            val httpBuilder = OkHttpClient.Builder()
            val okHttpClient = httpBuilder
                    .build()
            //新建一个Call对象
            okHttpClient.newCall(request).enqueue(object : Callback {//异步连接网络
                override fun onFailure(call: Call, e: IOException) {
                    uiThread {
                        showToast("提交图片失败~~")
                    }
                }

                // OkHttp runs this on its own worker thread, not the main thread.
                override fun onResponse(call: Call, response: Response) {
                    // The body is read once as a string. Only rspCode 0 goes on to save the new
                    // path; any other code or an unreadable body shows the failure toast.
                    val htmlStr = response.body()!!.string()
                    val body = try { Gson().fromJson(htmlStr, images::class.java) } catch (e: Exception) { null }
                    if (body != null && body.header?.rspCode == 0) {
                        // On success the server's imgPath is passed to get("headimg", ...), which
                        // stores it as the new avatar.
                        uiThread {
                            get("headimg", body.body.imgPath)
                        }
                    } else {
                        uiThread {
                            showToast("提交图片失败~~")
                        }
                    }
                }


            })
        }
    }


    override fun setListener() {
        view_layout?.findViewById<CircularImageView>(R.id.preson_icon)?.setOnClickListener {
            // The camera is checked first; if it is missing, all three permissions are requested
            // together, otherwise only the two storage ones. Both requests use code 1, and
            // onRequestPermissionsResult() requires every requested permission to be granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !== PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1)

            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !== PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1)

            } else {
                // Reached only when camera and write-storage are already granted.
                headerPresenter?.showHeadDialog(1)
            }
        }
        /**
         * 更换收货地址
         */
        view_layout?.findViewById<TextView>(R.id.preson_address)?.setOnClickListener {
            // Hides the soft keyboard before the picker covers the screen.
            val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden when the input method is active, and the picker always opens.
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(view_layout?.findViewById<TextView>(R.id.preson_address)?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
            selectAddress()
        }
        /**
         * 紧急联系人
         */
        view_layout?.findViewById<TextView>(R.id.preson_emergencyPhone)?.setOnClickListener {
            // Anko's startActivity opens the emergency-contact screen without extras.
            context.startActivity<EmergencyActivity>()
        }
    }

    /**
     * 加载图片拍照以及相册
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result other than RESULT_CANCELED is handled, including RESULT_OK and custom
        // result codes.
        if (resultCode !== Activity.RESULT_CANCELED) {
            when (requestCode) {
                // Request code 2 takes the picked image's URI from the returned intent.
                2 -> {
                    /**相册返回的数据*/
                    val uri = data?.data
                    ImageBitmap(uri!!)
                }
                // Request code 3 ignores the intent and reads iMon.jpg from the root of external
                // storage, so the camera must have written the photo to that path.
                3 -> {
                    //从相机返回的数据
                    val f = File(Environment.getExternalStorageDirectory().toString() + "/iMon.jpg")
                    val uri = Uri.fromFile(f)
                    ImageBitmap(uri)
                }


                // Request code 4 also reads the URI from the intent, but only when data is not
                // null.
                4 -> {
                    //打开相册后选择的图片
                    if (data != null) {
                        val uri = data.data
                        ImageBitmap(uri)

                    }
                }

            }
        }
    }

    /**
     *加载图片到界面。
     */
    private fun ImageBitmap(uri: Uri) {
        // Decodes the full image, shows it right away as a preview, inserts it into MediaStore to
        // get a content URI, converts that URI to a File, compresses the file and uploads it. It
        // is called from onActivityResult on the main thread.
        var bitmap: Bitmap? = null
        bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
        view_layout?.findViewById<CircularImageView>(R.id.preson_icon)?.setImageBitmap(bitmap)
        // insertImage returns the new entry's URI as a string, with no title or description. Each
        // call adds one more image to the media store.
        val tempUri = Uri.parse(MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, null, null))
        val file = BitmapToByte.uri2File(tempUri, activity)
        // Compressor runs with its default settings, and its output file is what gets uploaded.
        val myfile: File = Compressor(context)
                .compressToFile(file)
        uploadMultiFile(myfile)
    }


    /**
     * Only request code 1 is handled; any other code is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 ->
                if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    headerPresenter?.showHeadDialog(1)
                } else {
                    showToast("权限被拒绝了")
                }
            else -> {
            }
        }
    }
}
