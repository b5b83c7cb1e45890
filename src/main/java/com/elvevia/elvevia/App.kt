/*
 * Sets up app-wide libraries once when the process starts: push messaging, Stetho debugging,
 * shared preferences, the customer-service chat client, the image picker, install tracking and the
 * default pull-to-refresh header and footer. The chat client and OpenInstall are set up only when
 * isMainProcess finds this process's pid under the package name. onCreate ends by loading the
 * stored access token and publishing the application as a static context. Code reading App.context
 * or App.access_token should therefore run only after onCreate has finished.
 */
package com.elvevia.elvevia

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import android.util.Log

import cn.jpush.android.api.JPushInterface

import com.facebook.stetho.Stetho
import com.fm.openinstall.OpenInstall
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.view.CropImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.v5kf.client.lib.V5ClientAgent
import com.v5kf.client.lib.V5ClientConfig
import com.v5kf.client.lib.callback.V5InitCallback
import com.elvevia.elvevia.module.GlideCircle.GlideImageLoader
import com.elvevia.elvevia.util.utils.PublicStaticData

class App : MultiDexApplication() {

    companion object {
        /**
         * Holds the Application instance, assigned as the last step of onCreate, so it is null
         * before then.
         */
        var context: Context? = null
        /**
         * Filled from the "login" preferences in onCreate, or the empty string if none is stored;
         * being a companion var, other code can replace it in memory.
         */
        var access_token:String=""
    }

    override fun onCreate() {
        super.onCreate()
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        Stetho.initializeWithDefaults(this) // 初始化 Stetho
        // Stored in a shared static holder so other classes use the same preferences; it runs
        // before the main-process check, so every process of the app sets it.
        PublicStaticData.mySharedPreferences = getSharedPreferences("UpdateDemo_App", Context.MODE_PRIVATE)
        // onCreate also runs in the app's other processes, so this check confines the chat client
        // setup to the main one.
        if (isMainProcess()) {
            Log.w("MyApplication", "onCreate isMainProcess V5ClientAgent.init")
            //自定义文件提供器FileProvider
            V5ClientConfig.FILE_PROVIDER = "com.elvevia.elvevia.fileprovider"
            // Both callback outcomes are only logged; a failed init does not stop the rest of
            // startup.
            V5ClientAgent.init(this, "YOUR_V5KF_SITE_ID", "YOUR_V5KF_ACCOUNT_ID", object : V5InitCallback {
                override fun onSuccess(message: String?) {
                    Log.i("MyApplication", "init success: $message")
                }

                override fun onFailure(message: String?) {
                    Log.e("MyApplication", "init failed: $message")
                }
            })
        }
        initImagePicker()
        //openinstall
        //获取主进程
        if(isMainProcess()) {
            //初始化
            OpenInstall.init(this)
        }
        //刷新头
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            layout.setPrimaryColorsId(R.color.white, android.R.color.black)
            // The creator runs for each SmartRefreshLayout that has no header of its own: it sets
            // the primary colours on that layout, then returns a classic header.
            ClassicsHeader(context)
        })
        //底部刷新
        SmartRefreshLayout.setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator { context: Context, _: RefreshLayout ->
            ClassicsFooter(context).setDrawableSize(20F).setFinishDuration(200) //指定为经典Footer
        })
        access_token=getSharedPreferences("login", Context.MODE_PRIVATE).getString("access_token","")
        context=this
    }

    /**
     * Scans the running processes for one whose pid equals this process's and whose name equals
     * the package name; returns false when none matches. Each of the two calls in onCreate repeats
     * the scan.
     */
    private fun isMainProcess(): Boolean {
        val am: ActivityManager = this.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        val mainProcessName = packageName
        val myPid = Process.myPid()
        for (info in processInfos) {
            if (info.pid == myPid && mainProcessName == info.processName) return true
        }
        return false
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installing MultiDex here, before onCreate, lets classes in secondary dex files load when
        // onCreate first touches them.
        MultiDex.install(base)
    }

    /**
     * Configures the ImagePicker singleton, whose imageLoader ImagePickerAdapter also uses for
     * thumbnails: up to 9 images, an 800x800 pixel rectangular crop box, saved as 1000x1000 pixel
     * files.
     */
    private fun initImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader() // 设置图片加载器
        imagePicker.isShowCamera = true // 显示拍照按钮
        imagePicker.isCrop = true // 允许裁剪
        imagePicker.isSaveRectangle = true // 是否按矩形区域保存
        imagePicker.selectLimit = 9 // 选中数量限制
        imagePicker.style = CropImageView.Style.RECTANGLE // 裁剪框的形状
        imagePicker.focusWidth = 800 // 裁剪框的宽度。单位像素
        imagePicker.focusHeight = 800 // 裁剪框的高度。单位像素
        imagePicker.outPutX = 1000 // 保存文件的宽度。单位像素
        imagePicker.outPutY = 1000 // 保存文件的高度。单位像素
    }
}
