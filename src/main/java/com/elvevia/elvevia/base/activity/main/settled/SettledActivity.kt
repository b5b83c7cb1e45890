/*
 * Real-name certification screen: the user picks three ID-card images into slots, fills in name,
 * age, sex and ID number, then submits. Field i holds the slot being picked, set by the image
 * clicks and read by the permission callback, the presenter dialog and onActivityResult. The slot
 * Uris go into array. On submit, get() uploads them one at a time through SettledImageUtil, and
 * the ImageService callbacks collect the returned URLs in arr. After the third URL, Authentication
 * validates the form and posts everything to certificationUser.
 */
package com.elvevia.elvevia.base.activity.main.settled

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.examine.ExamineActivity
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.Settled
import com.elvevia.elvevia.base.module.dome.ImageService
import com.elvevia.elvevia.base.util.PictureUtil.HeaderPresenter
import com.elvevia.elvevia.base.util.SettledImageUtil.SettledImageUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.settled_activity.*
import org.jetbrains.anko.startActivity

class SettledActivity : BaseActivity() , ImageService{

    /**
     * Each upload success appends its URL and moves ii on; e.g. after the first image ii goes 0→1
     * and array[1] is uploaded next, and once arr holds three URLs the form is submitted.
     */
    override fun getImageListSucc(url: String) {
        arr.add(url)
        ii++
        if (arr.size == array.size){
            Authentication(arr)
        }else{
            util.image(array[ii],this)
        }
    }

    /**
     * A failed upload ends the chain without a retry; arr keeps its partial URLs until get()
     * clears it.
     */
    override fun getImageListFail(str: String) {
        showToast("图片提交失败，请稍后再试~~")
    }

    /**
     * hide and show let SettledImageUtil drive this screen's loading dialog during uploads.
     */
    override fun hide() {
        dialog?.hide()
    }

    override fun show() {
        dialog?.show()
    }

    override fun ShowToast(str: String) {
        showToast(str)
    }





    private var file: File? = null
    private lateinit var perference: SharedPreferences
    private var dialog: CustomDialog? = null
    private lateinit var editor: SharedPreferences.Editor
    private val util by lazy { SettledImageUtil(this) }
    /**
     * Index into array of the image currently being uploaded.
     */
    private var ii = 0
    /**
     * Uploaded URLs in slot order, sent by Authentication as front, back and handheld images
     * (arr[0], arr[1], arr[2]).
     */
    private val arr = ArrayList<String>()
    override fun getLayout(): Int = R.layout.settled_activity

    override fun init() {
        showActionBar("实名认证","")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login",
                Context.MODE_PRIVATE)
        editor  = perference.edit()
        dialog = CustomDialog(this, R.style.CustomDialog)


    }

    override fun setListener() {
        id_card1.setOnClickListener {
            // Records the target slot before the permission check, because the result arrives
            // later in a separate callback.
            i = 1
            requestPermission()
        }
        id_card2.setOnClickListener {
            i = 2
            requestPermission()
        }
        id_card3.setOnClickListener {
            i = 3
            requestPermission()
        }

        // sex starts as "男" and only changes when a radio button is checked.
        settled_rg.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.settled_sex1 -> {
                    sex = "男"
                }
                R.id.settled_sex2 -> {
                    sex = "女"
                }
            }
        }
        settled_button.setOnClickListener {
            get()
        }
    }

    /**
     * Camera is checked first and, if missing, all three permissions are requested; otherwise only
     * storage is requested if missing. Both requests use code 1. The picker dialog opens here only
     * when everything is already granted.
     */
    private fun requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf( Manifest.permission.CAMERA,//这个权限用于拍照
                    /**
                     * 存储权限
                     */
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        } else if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, arrayOf(  Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        }else{
            headerPresenter.showHeadDialog(i)
        }
    }







    val headerPresenter=HeaderPresenter(this)

    /**
     * Checks run in order and only the first failing one shows a toast; the request is sent only
     * when all pass.
     */
    private fun Authentication(arr: ArrayList<String>) {
        val access_token = perference.getString("access_token", "")
        if (settled_name.text.toString() == ""){
            showToast("请输入您的姓名")
        }else if (settled_age.text.length >= 3){
            showToast("请输入正确的年龄")
        }else if (settled_card.text.length != 15 && settled_card.text.length != 18){
            showToast("请输入正确的身份证号")
        }else if (array.contains(null)){
            showToast("请上传身份证")
        }else{
            val sec = HttpUtil.setMD5("Master/Cusers/certificationUser")
            dialog?.show()
            // The token is reread from preferences on every submission.
            HttpUtil
                    .putHead("sec",sec)
                    .putKeyCode("access_token",access_token)
                    .putKeyCode("name",settled_name.text.toString())
                    .putKeyCode("age",settled_age.text.toString())
                    .putKeyCode("sex",sex)
                    .putKeyCode("IDCode",settled_card.text.toString())
                    .putKeyCode("IDCardImg_Pros",arr[0])
                    .putKeyCode("IDCardImg_Cons",arr[1])
                    .putKeyCode("IDCardImg_Hand",arr[2])
                    .AskHead("Master/Cusers/certificationUser",object : HttpUtil.OnDataListener{
                        override fun Error(e: String?) {
                            dialog?.hide()
                            showToast("系统繁忙")
                        }

                        override fun Success(content: String?) {
                            dialog?.hide()
                            val userData = Gson().fromJson(content, Settled::class.java)
                            if (userData.header.rspCode == 0){
                                showToast("认证成功，等待审核")
                                startActivity<ExamineActivity>("key" to "1")
                                finish()
                            }else if (userData.header.rspCode == 1002){
                                showToast(userData.header.rspMsg)
                                skip(LoginActivity::class.java)
                            }else{
                                showToast(userData.header.rspMsg)
                            }
                        }

                    })


        }
    }

    private var sex = "男"
    private var i = 1
    /**
     * The upload chain starts only when all three slots hold an image, with ii and arr reset so a
     * resubmission begins at slot 0. With a slot still empty, Authentication runs directly and
     * reports the first missing field.
     */
    private fun get() {
        showToast("正在提交，请稍等~~~~~",1)
        if (!array.contains(null)){
            ii = 0
            arr.clear()
            util.image(array[ii]!!,this)
        }else{
            Authentication(arr)
        }
    }


    /**
     * A null Uri is ignored. Otherwise the full image is decoded and shown in the ImageView for
     * slot i, and its Uri is stored at array[i - 1].
     */
    private fun ImageBitmap(data: Uri?) {
        data?.let {

            var bit: Bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                    data)
            if (i == 1) {
                id_card1.setImageBitmap(bit)
                array[0] = data
            } else if (i == 2) {
                id_card2.setImageBitmap(bit)
                array[1] = data
            } else if (i == 3) {
                id_card3.setImageBitmap(bit)
                array[2] = data
            }


        }



    }

    /**
     * Three slots in click order; null means that image has not been picked yet.
     */
    private val array: Array<Uri?> = arrayOfNulls(3)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the slot and its preview unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        } else {
            when (requestCode) {
                // Request 2 takes the Uri from the returned intent.
                2 -> {

                    var uri: Uri? = data?.data
                    ImageBitmap(uri!!)

                }
                // Request 3 reads a fixed external-storage file per slot: iMon.jpg for slot 1,
                // iMon1.jpg for slot 2, iMon2.jpg for slot 3.
                3 -> {
                    when (i) {
                        1 -> {
                            file = File(Environment.getExternalStorageDirectory(), "iMon.jpg")
                            val fromFile = Uri.fromFile(file)
                            ImageBitmap(fromFile)
                        }
                        2 -> {


                            file = File(Environment.getExternalStorageDirectory(), "iMon1.jpg")
                            val fromFile = Uri.fromFile(file)
                            ImageBitmap(fromFile)
                        }
                        3 -> {
                            file = File(Environment.getExternalStorageDirectory(), "iMon2.jpg")
                            val fromFile = Uri.fromFile(file)
                            ImageBitmap(fromFile)
                        }

                    }

                }
                // Request 4 also uses the intent's Uri, but first checks that the intent is not
                // null.
                4 -> {
                    if (data != null) {
                        ImageBitmap(data.data)
                    }
                }

            }

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){

            // Only request code 1 is handled here, and the picker opens for the slot stored in i.
            1 -> {
                // Every requested permission must be granted.
                if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    headerPresenter.showHeadDialog(i)
                }else{
                    showToast("权限被拒绝了")
                }
            }

        }


    }

}
