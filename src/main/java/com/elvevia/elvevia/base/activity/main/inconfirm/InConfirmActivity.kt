/*
 * Lets the user apply to mark an order complete by attaching photos in two image grids and
 * entering a service confirmation code. Submitting uploads the first grid's images one at a time
 * through PostImageUtil. Each success callback starts the next upload, moves on to the second grid
 * when the first is done, and finally posts all uploaded URLs with the code. The fields ii,
 * isTrue, arr and arr1 carry that upload progress between callbacks. Picker and preview screens
 * return results to onActivityResult, where status decides which grid receives them.
 */
package com.elvevia.elvevia.base.activity.main.inconfirm

import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.text.Html
import android.view.View
import android.widget.AdapterView
import com.google.gson.Gson
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.module.dome.ImageService
import com.elvevia.elvevia.base.module.dome.PostImageUtil
import com.elvevia.elvevia.base.module.wxdemo.ImagePickerAdapter
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import com.elvevia.elvevia.base.widget.SelectDialog
import kotlinx.android.synthetic.main.inconfirm_activity.*

class InConfirmActivity : BaseActivity() , ImagePickerAdapter.OnRecyclerViewItemClickListener,ImageService{
    override fun show() {
        if(dialog!=null){
            dialog!!.show()
        }
    }

    // Called once per uploaded image, with its URL. While isTrue is false the URL belongs to the
    // first grid. ii advances, and once arr holds one URL per item of selImageList the second grid
    // starts via get1; otherwise the next first-grid image is uploaded. Example with three images:
    // get() uploads index 0, callbacks one and two upload indices 1 and 2, and callback three
    // hands over to get1.
    override fun getImageListSucc(url: String) {
        if(!isTrue) {
            arr.add(url)
            ii++
            if (arr.size == selImageList.size) {
                isTrue = true
                get1()
            } else {
                util.image(selImageList.get(ii),this@InConfirmActivity)
            }
        }else{
            arr1.add(url)
            ii++
            if (arr1.size == sel_test.size) {
                post(arr,arr1)
                isTrue = false
            } else {
                util.image(sel_test.get(ii),this@InConfirmActivity)
            }
        }
    }

    // ii restarts at 0 because it now indexes sel_test. If sel_test is empty, only a toast is
    // shown and the completion request is never sent.
    private fun get1() {
        if (sel_test.size > 0) {
            ii = 0
            util.image(sel_test.get(ii),this@InConfirmActivity)
        } else {
            showToast("请选择现场完工图片")
        }
    }

    // A failed upload stops the chain, because no further util.image call is made. Partial URLs
    // stay in arr and arr1 until get() clears them on the next submit.
    override fun getImageListFail(str: String) {
        if(dialog!=null){
            dialog!!.hide()
        }
        showToast("图片提交失败，请稍后再试~~")
    }

    override fun hide() {
        if(dialog!=null){
            dialog!!.hide()
        }
    }

    override fun ShowToast(str: String) {
        showToast(str)
    }

    // Index of the image currently being uploaded, within whichever list is active.
    private var ii=0
    // False while the first grid uploads, true while the second grid uploads; getImageListSucc
    // uses it to decide where each URL goes.
    private var isTrue=false
    private val arr= java.util.ArrayList<String>()
    private val arr1= java.util.ArrayList<String>()
    // Order sent with both requests; it is 0 when the launching intent carries no "orderId" extra.
    private var orderId = 0
    private lateinit var perference: SharedPreferences
    private var adapter: ImagePickerAdapter? = null
    // Position value compared in onItemClick to open the camera/album chooser instead of a
    // preview.
    private val IMAGE_ITEM_ADD = -1
    private val REQUEST_CODE_SELECT = 100
    private var dialog: CustomDialog?= null
    var intentPreview: Intent? = null
    private val REQUEST_CODE_PREVIEW = 101
    // Images chosen in the first grid, and the same list handed to the first adapter in
    // initWidget.
    private var selImageList = java.util.ArrayList<ImageItem>()
    private val maxImgCount = 3
    // Grid of the last click: 1 for the first grid, any other value for the second. It is set
    // before each picker or preview launch, because both grids share the same request codes.
    private var status: Int? = null
    private var images = java.util.ArrayList<ImageItem>()

    /***ImagePickerAdapter-2*/
    private val maxImgCount_sec = 3
    private var adapter_test: ImagePickerAdapter? = null
    private var sel_test = java.util.ArrayList<ImageItem>()
    // Second position value that also opens the chooser in onItemClick.
    private val IMAGE_ITEM_ADD_TEST = 20

    private var access_token = ""
    // Created on first use, which is the first upload started by get() or get1().
    private val util: PostImageUtil by lazy { PostImageUtil(this) }
    override fun getLayout(): Int = R.layout.inconfirm_activity

    override fun init() {
        showActionBar("申请完成","")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        // The token read here is the empty string when the "login" preferences hold none, and it
        // is sent as-is in both requests.
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        orderId = intent.getIntExtra("orderId",0)
        access_token = perference.getString("access_token","")
        dialog= CustomDialog(this@InConfirmActivity, R.style.CustomDialog)
        val customerName = intent.getStringExtra("customerName")
        // Builds the hint as HTML so the leading asterisk shows in red, with the customer name
        // from the intent inlined.
        inconfirm_text.setText(Html.fromHtml(
                "<font color='#ff0000'>*</font> " +
                        "请向客户(" +
                        customerName
                        + ")" +
                        "索取微活工匠短信所提供6位数的服务确认码，以证明您的服务" +
                        "如实完成"))
        initWidget()
    }

    // Joins each URL list with commas and no trailing comma: ["a","b","c"] becomes "a,b,c", one
    // URL stays as it is, and an empty list gives "". The code check below runs only after every
    // image has already been uploaded, so an empty code discards those uploads.
    private fun post(arr: java.util.ArrayList<String>,arr1:java.util.ArrayList<String>) {
        var url = ""
        var url1 = ""
        if (arr.size != 0) {
            for (i in arr.indices) {
                if (i == arr.size - 1) {
                    url = url + arr[i]
                } else {
                    url = url + arr[i] + ","
                }
            }
        }
        if (arr1.size != 0) {
            for (i in arr1.indices) {
                if (i == arr1.size - 1) {
                    url1 = url1 + arr1[i]
                } else {
                    url1 = url1 + arr1[i] + ","
                }
            }
        }

        if (inconfirm_code.getText().toString().equals(""))
        {
            showToast("请输入您的服务确认码")
            return
        }

        val method="Master/Corder/applyComplete"
        // The request is signed by hashing the method path through HttpUtil.setMD5 and sending the
        // result under the "sec" header.
        val http_header= HttpUtil.setMD5(method)
        dialog?.show()
        HttpUtil.putHead("sec",http_header)
                .putKeyCode("access_token",access_token)
                .putKeyCode("orderId",orderId.toString())
                .putKeyCode("serviceCode",inconfirm_code.text.toString())
                .putKeyCode("completeImg",url)
                .putKeyCode("serviceSignImg",url1)
                .AskHead("Master/Corder/applyComplete",object :HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                        dialog?.hide()
                        val body=Gson().fromJson(content,Code::class.java)
                        // 0 closes the screen. 401 only shows the server message. 1002 also marks
                        // the user logged out and opens LoginActivity. Any other code shows a
                        // generic busy message.
                        when(body.header.rspCode){
                            0->{
                                showToast("申请成功")
                                finish()
                            }
                            401->{
                                showToast(body.header.rspMsg)
                            }
                            1002->{
                                showToast(body.header.rspMsg)
                                LoginUtil.setLogin(false)
                                skip(LoginActivity::class.java)
                                finish()
                            }
                            else->showToast("服务器繁忙，请稍后再试~~")
                        }
                    }
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试~~")
                    }
                })
    }

    // The first constructor argument, 1 or 2, comes back as type in onItemClick and tells the two
    // grids apart. Both grids use three columns.
    private fun initWidget() {
        adapter=
                ImagePickerAdapter(1, this, selImageList, maxImgCount)
        adapter!!.setOnItemClickListener(this)
        recyclerView1.layoutManager= GridLayoutManager(this, 3)
        recyclerView1.setHasFixedSize(true)
        recyclerView1.adapter=adapter

        adapter_test=
                ImagePickerAdapter(2, this, sel_test, maxImgCount_sec)
        adapter_test!!.setOnItemClickListener(this)
        recyclerView2.layoutManager= GridLayoutManager(this, 3)
        recyclerView2.setHasFixedSize(true)
        recyclerView2.adapter=adapter_test
    }

    override fun setListener() {
        inconfirm_post.setOnClickListener {
            get()
        }

        inconfirm_button.setOnClickListener{
            code()
        }
    }

    // Asks the server to issue the service code for this order. No progress dialog is shown, and
    // the reply is only reported by toast.
    private fun code() {
        val method="Master/Corder/getServiceCode"
        val http_header=HttpUtil.setMD5(method)
        HttpUtil.putHead("sec",http_header)
                .putKeyCode("access_token",access_token)
                .putKeyCode("orderId",orderId.toString())
                .AskHead("Master/Corder/getServiceCode",object :HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                        val body=Gson().fromJson(content,Code::class.java)
                        if(body.header.rspCode==0){
                            showToast("发送成功")
                        }else{
                            showToast(body.header.rspMsg)
                        }
                    }
                    override fun Error(e: String?) {
                        showToast("请求失败，请检查网络")
                    }
                })
    }

    // Resets the upload state and clears earlier URLs before uploading image 0, so a repeated
    // submit does not mix in URLs from a previous attempt.
    private fun get() {
        if (selImageList.size > 0) {
            ii = 0
            isTrue = false
            arr.clear()
            arr1.clear()
            util.image(selImageList.get(ii),this@InConfirmActivity)

        } else {
            showToast("请选择您的服务签收单")
        }
    }

    // The dialog is only shown while the activity is not finishing, but it is returned either way.
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dlg = SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names)
        if (!this.isFinishing) {
            dlg.show()
        }
        return dlg
    }

    // Clicks on either add position open the camera/album chooser for the clicked grid. Any other
    // position opens a preview of that grid's images, starting at the clicked index.
    override fun onItemClick(view: View?, position: Int, type: Int) {
        if (position == IMAGE_ITEM_ADD) {
            //打开选择,本次允许选择的数量
            status = type
            finalShow(type)
        } else if (position === IMAGE_ITEM_ADD_TEST) {
            status=type
            finalShow(type)
        } else if (type == 1) {
            //打开大图浏览
            status = type
            // Preview of the first grid, using the images the first adapter currently holds.
            intentPreview = Intent(this, ImagePreviewDelActivity::class.java)
            if (intentPreview != null)
                intentPreview?.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter?.images as java.util.ArrayList<ImageItem>)
            intentPreview?.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
            intentPreview?.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)
        } else {
            status=type
            // Preview of the second grid, built the same way from adapter_test.
            intentPreview=Intent(this,ImagePreviewDelActivity::class.java)
            if(intentPreview!=null)
                intentPreview?.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter_test?.images as java.util.ArrayList<ImageItem>)
            intentPreview?.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
            intentPreview?.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
            startActivityForResult(intentPreview,REQUEST_CODE_PREVIEW)
        }
    }
    // Choice 0 opens the camera directly and choice 1 opens the album. Both cap the selection at
    // the grid's remaining room: with one image already chosen the limit is 3 - 1 = 2.
    private fun finalShow(type: Int) {
        val names = ArrayList<String>()
        names.add("拍照")
        names.add("相册")
        showDialog(object : SelectDialog.SelectDialogListener {
            override fun onItemClick(parent: AdapterView<*>, view:View, position: Int , id: Long) {
                when (position) {
                    0 -> {
                        // 直接调起相机

                        //打开选择,本次允许选择的数量
                        if(type==1){
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size)
                        }else{
                            ImagePicker.getInstance().setSelectLimit(maxImgCount_sec - sel_test.size)
                        }
                        val intent = Intent(this@InConfirmActivity, ImageGridActivity::class.java)
                        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) // 是否是直接打开相机
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                    1 -> {
                        // 打开选择,本次允许选择的数量
                        if(type==1){
                            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList.size
                        }else {
                            ImagePicker.getInstance().selectLimit = maxImgCount_sec - sel_test.size
                        }

                        val intent1 = Intent(this@InConfirmActivity, ImageGridActivity::class.java)
                        startActivityForResult(intent1, REQUEST_CODE_SELECT)
                    }
                }
            }
        }, names)
    }


    // Picker results are appended to the grid named by status. Preview results replace that grid's
    // list entirely, so images removed in the preview disappear here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode === ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // The cast assumes the picker returned an ArrayList of ImageItem under
                // EXTRA_RESULT_ITEMS.
                images= data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as java.util.ArrayList<ImageItem>
                if (images != null) {
                    if (status == 1) {
                        selImageList.addAll(images!!)
                        adapter?.setImages(selImageList)
                    } else {
                        sel_test.addAll(images!!)
                        adapter_test?.setImages(sel_test)
                    }
                    return
                }
            }
        } else if (resultCode === ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                // The preview returns the full remaining list, which is why the target list is
                // cleared before adding.
                images= data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as java.util.ArrayList<ImageItem>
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
        }

    }
}
