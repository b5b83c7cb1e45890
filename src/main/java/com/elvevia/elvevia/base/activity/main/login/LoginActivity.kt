/*
 * Runs the login screen and a startup update check. Init opens the "login" preferences, sets the
 * title font, creates the progress dialog and asks the server for the latest version. If the
 * server's version name differs from the installed one, the download starts at once. On API 23 and
 * above without storage permission, the app asks for it first and starts the download later in
 * onRequestPermissionsResult, using the stored URL and version fields. The login button checks the
 * phone and password and posts them with the stored RegistrationID. On success it saves the token
 * and login flag, opens MainActivity and closes this screen.
 */
package com.elvevia.elvevia.base.activity.main.login

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.MainActivity
import com.elvevia.elvevia.base.activity.main.forget.ForgetActivity
import com.elvevia.elvevia.base.activity.main.register.RegisterActivity
import com.elvevia.elvevia.base.bean.Version
import com.elvevia.elvevia.base.bean.login
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import customview.ConfirmDialog
import kotlinx.android.synthetic.main.login_activity.*
import org.jetbrains.anko.startActivity
import util.UpdateAppUtils

class LoginActivity : BaseActivity() {

    override fun getLayout(): Int {
        Steep()
        return R.layout.login_activity
    }

    /**
     * Both are set in init; post and its success callback rely on them being ready before any
     * login attempt.
     */
    private lateinit var perference: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    @SuppressLint("CommitPrefEdits")
    override fun init() {
        perference = getSharedPreferences("login", MODE_PRIVATE)
        editor = perference.edit()

        login_title.typeface = Typeface.createFromAsset(assets, "linghuifanti.otf")

        dialog = CustomDialog(this, R.style.CustomDialog)
        getVersion()
    }

    //版本检测
    private fun getVersion() {
        //版本检测
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        // The same string is passed to AskHead and hashed with setMD5 for the "sec" header value.
        val otherInfo = "Customer/Cversions/getMasterVersions"
        val md5 = HttpUtil.setMD5(otherInfo)
        HttpUtil.putHead("sec", md5).AskHead(otherInfo, object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("服务器繁忙")
            }

            override fun Success(content: String?) {
                val ver = Gson().fromJson(content, Version::class.java)
                // Any difference in the version name string triggers an update, including an older
                // server name. For example, "1.0.3" against an installed "1.0.10" still downloads.
                // It also needs rspCode 0.
                if (ver.header.rspCode == 0 && ver.body.versions != version) {
                    // Stored in fields so the permission result callback can start the same
                    // download after the user grants access.
                    URL = ver.body.downloadlink
                    versionsName = ver.body.versions
                    versionsCode = ver.body.versionsCode
                    //通过比较当前版本号和最新版本号判断是否为最新版本。
                    if (version != ver.body.versions) {
                        // Below API 23 there are no runtime permissions, so the download starts
                        // directly.
                        if (Build.VERSION.SDK_INT < 23)//版本小于6.0直接下载
                            update(URL, versionsName, versionsCode)
                        else {//版本为6.0及以上
                            // Request code 1 must match the branch handled in
                            // onRequestPermissionsResult.
                            if (ContextCompat.checkSelfPermission(this@LoginActivity,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//没有存储权限
                                //提出申请
                                ActivityCompat.
                                        requestPermissions(this@LoginActivity,
                                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                            } else {
                                update(URL, versionsName, versionsCode)
                            }
                        }
                    }
                }
            }
        })
    }

    //下载apk
    private fun update(url: String, versions: String, versionsCode: Int) {
        UpdateAppUtils.from(this)
                .serverVersionCode(versionsCode)
                .serverVersionName(versions)
                .apkPath(url).update()
    }

    override fun setListener() {
        login_register.setOnClickListener { startActivity<RegisterActivity>() }

        login_forget.setOnClickListener { startActivity<ForgetActivity>() }

        login_button.setOnClickListener { post() }
    }

    /**
     * Created in init; the safe calls below do nothing if it was never created.
     */
    private var dialog: CustomDialog? = null
    private fun post() {
        // Only the length is checked: exactly 11 characters, with no digit check, so "1380000000a"
        // passes.
        if (login_name.text.length != 11) {
            showToast("请输入正确的手机号")
            return
        }
        // Only an empty field is rejected; a password of spaces is sent as is.
        if (login_password.text.toString() == "") {
            showToast("请输入密码")
            return
        }
        val otherInfo = "Master/Cusers/login"
        val md5 = HttpUtil.setMD5(otherInfo)

        // Falls back to an empty string when no RegistrationID was ever saved, and that empty
        // value is still sent.
        val RegistrationID = perference.getString("RegistrationID", "")
        // Shown before the request; the error path hides it and the success path dismisses it.
        dialog?.show()
        HttpUtil.putHead("sec", md5)
                .putKeyCode("phoneNo", login_name.text.toString())
                .putKeyCode("password", login_password.text.toString())
                .putKeyCode("RegistrationID", RegistrationID)
                .AskHead(otherInfo, object : HttpUtil.OnDataListener {

                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("请求失败，稍后再试")
                    }

                    override fun Success(content: String?) {
                        dialog?.dismiss()
                        val str = Gson().fromJson(content, login::class.java)
                        // rspCode 0 means success; any other code shows the server's rspMsg and
                        // leaves the user here.
                        if (str.header.rspCode == 0) {
                            // commit writes synchronously, so the token, phone and Login flag are
                            // saved before MainActivity starts.
                            editor.putString("access_token", str.body.access_token)
                                    .putString("phone", login_name.text.toString())
                                    .putBoolean("Login", true).commit()
                            showToast("登陆成功")
                            startActivity<MainActivity>()
                            // Removes the login screen from the back stack, so going back from
                            // MainActivity does not return here.
                            finish()
                        } else {
                            showToast(str.header.rspMsg)
                        }
                    }
                })
    }

    //新版本下载地址
    private var URL = ""
    //版本
    private var versionsName = ""
    //版本号
    private var versionsCode = 0
    //权限请求返回
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 from the update check is handled; other codes are ignored.
        when (requestCode) {
            1 -> {
                // An empty grantResults means the request was cancelled, which is treated the same
                // as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    update(URL, versionsName, versionsCode)
                else {
                    // On denial, position 1 from the dialog opens this app's details page in
                    // system settings; other positions do nothing, and the download is not retried
                    // when the user returns.
                    ConfirmDialog(this, object : feature.Callback {
                        override fun callback(position: Int) {
                            when (position) {
                                1 -> {
                                    //跳转到app设置中
                                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    intent.data = Uri.parse("package:$packageName")
                                    startActivity(intent)
                                }
                            }
                        }
                    }).setContent("暂无读写SD卡权限\n是否前往设置？").show()
                    return
                }
            }
            else -> {
            }
        }
    }

}
