/*
 * Runs a chat screen for one order, identified by the "id" and "access_token" extras. History
 * pages come from m_api/Chat/ChatList and are merged into one shared list that an anonymous
 * RecyclerView adapter draws. Outgoing text is posted on EventBus as a ClentMessageBean and also
 * sent to m_api/Chat/addChat. Images follow a separate path: a bottom dialog, a permission check,
 * then the camera or picker, upload by PostPhotoThread, and the returned URLs posted as an "img"
 * message. Incoming ServiceResultBean events are appended to the list, and ClintService is started
 * in init, restarted on a FinishServiceBean and stopped in finish.
 */
package com.elvevia.elvevia.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.google.gson.Gson
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.MyRecyclerViewAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.ClentMessageBean
import com.elvevia.elvevia.bean.FinishServiceBean
import com.elvevia.elvevia.bean.ImageEntity
import com.elvevia.elvevia.bean.OldChatBean
import com.elvevia.elvevia.bean.ServiceResultBean
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.service.ClintService
import com.elvevia.elvevia.service.PostPhotoThread
import com.elvevia.elvevia.util.AuthorityUtil
import com.elvevia.elvevia.util.MyUtils
import com.elvevia.elvevia.util.Myclicklistener

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Relies on BaseActivity calling getLayout, init and setListener. setListener dereferences the
 * views that init looks up, so init must run first.
 */
class ChatActivity : BaseActivity() {
    private var chat_list: RecyclerView? = null
    private var chat_img: ImageView? = null
    private var chat_bt: Button? = null
    private var chat_edit: EditText? = null
    private var chat_smart:SmartRefreshLayout?=null
    /**
     * Created once in initAdapter. It wraps the list below by reference, so the list is always
     * changed in place and then followed by a notify call.
     */
    private var adapter: MyRecyclerViewAdapter<ServiceResultBean.Body>? = null
    /**
     * Holds messages oldest first: older pages are put in front and live messages are added at the
     * end.
     */
    private val list=ArrayList<ServiceResultBean.Body>()
    /**
     * Order id from the "id" extra (0 if missing). It is sent as order_id in every request and
     * passed on to ClintService.
     */
    private var id = 0
    private var access_token = ""

    var imm: InputMethodManager? = null
     var layoutManager: LinearLayoutManager? = null
    override fun getLayout(): Int {
        return R.layout.activity_chat
    }
    /**
     * Prefix for image URLs. An image message's content has the form "full,thumb": rows show index
     * 1 and a tap opens index 0.
     */
    val PicPath=HttpUtil.chatPicHost
    /**
     * Registers with EventBus before starting ClintService, so ServiceResultBean and
     * FinishServiceBean events posted once the service runs reach this screen.
     */
    override fun init() {

        EventBus.getDefault().register(this)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        showActionBar("聊天", "")
        imm = getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        layoutManager = LinearLayoutManager(this)
        chat_list = findViewById<View>(R.id.chat_list) as RecyclerView
        chat_img = findViewById<View>(R.id.chat_img) as ImageView
        chat_bt = findViewById<View>(R.id.chat_bt) as Button
        chat_edit = findViewById<View>(R.id.chat_edit) as EditText
        chat_smart=findViewById<View>(R.id.chat_smart) as SmartRefreshLayout
        chat_smart!!.setEnableLoadMore(false)
        access_token=intent.getStringExtra("access_token")
        id=intent.getIntExtra("id",0)
        // Must come after layoutManager and chat_list are set, because initAdapter uses both with
        // !!.
        initAdapter()
        var intent=Intent(this,ClintService::class.java)
        intent.putExtra("id",id)
        intent.putExtra("access_token",access_token)
        // The service gets the same id and token this screen uses, which are the values it needs
        // to be restarted with later.
        startService(intent)
        initDate()
    }
    /**
     * Page to request next. It starts at 1 and is overwritten with next_page from each successful
     * response, so every pull-to-refresh fetches the next older page.
     */
    private var page=1
    private var look=1//1表示是显示最底部的数据  2是显示上一页的
    /**
     * Loads one history page and places it before what is already shown. Example: a response list
     * [m3, m2, m1] is reversed to [m1, m2, m3], and existing [m4] is appended after it, giving
     * [m1, m2, m3, m4].
     */
    private  fun  initDate(){
        // The sec header comes from HttpUtil.setMD5 applied to the same path string passed to
        // AskHead, so the two must change together.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Chat/ChatList"))
            .putKeyCode("access_token",access_token)
            .putKeyCode("page",page.toString())
            .putKeyCode("order_id",id.toString())
            .AskHead("m_api/Chat/ChatList",object : HttpUtil.OnDataListener{
                override fun Success(content: String?) {
                    Log.e("网络返回数据",content)
                    val bean=Gson().fromJson(content,OldChatBean::class.java)
                    // Only 0 updates the list. Codes 100 and 401 just show the server message,
                    // 1002 also opens LoginActivity, and other codes do nothing here.
                    when( bean.header.rspCode){
                        0->{
                            val list1=ArrayList<ServiceResultBean.Body>()
                            page=bean.body.next_page
                            for (element in bean.body.list.size-1 downTo 0 step 1){
                                list1.add(ServiceResultBean.Body(bean.body.list[element].order_id,
                                    bean.body.list[element].content,bean.body.list[element].content_type,
                                    bean.body.list[element].user_id,bean.body.list[element].user_type,
                                    bean.body.list[element].create_date
                                ))
                            }
                            // Copies of the current messages go after the reversed page in list1,
                            // and list is then cleared and refilled. The adapter keeps pointing at
                            // the same list object.
                            for (element in list) {
                                list1.add(ServiceResultBean.Body(element.order_id,element.content,element.content_type,element.user_id,element.user_type,element.create_date))
                            }
                            list.clear()

                            for (element  in list1){
                                list.add(ServiceResultBean.Body(element.order_id,element.content,element.content_type,element.user_id,element.user_type,element.create_date))
                            }
                            // Stacks from the bottom only above 5 items. With 3 messages they sit
                            // at the top; with 6 the view fills from the end.
                            layoutManager!!.stackFromEnd=list.size>5
                            chat_list!!.layoutManager=layoutManager
                            adapter!!.notifyDataSetChanged()
                            // look 1 jumps to the newest message (only when over 5 items); look 2
                            // jumps to position 0, where the older page was just inserted.
                            when(look){
                                1->{
                                    if (list.size>5) {
                                        chat_list!!.scrollToPosition(adapter!!.itemCount - 1)
                                    }
                                }
                                2->{
                                    chat_list!!.scrollToPosition(0)
                                }
                                else->{

                                }
                            }
                            list1.clear()
                            if (chat_smart!!.isRefreshing){
                                chat_smart!!.finishRefresh()
                            }
                            // Pull-to-refresh stays enabled only while the server reports is_next
                            // == 1, so it turns off once there are no older pages.
                            chat_smart!!.setEnableRefresh(bean.body.is_next==1)
                        }
                        100->{
                            showToast(bean.header.rspMsg)
                        }
                        401->{
                            showToast(bean.header.rspMsg)

                        }
                        1002->{
                            showToast(bean.header.rspMsg)
                            skip(LoginActivity::class.java)
                        }


                    }
                    // Ends the spinner for non-zero codes too; after code 0 it has already been
                    // ended above, so isRefreshing is false by then.
                    if (chat_smart!!.isRefreshing){
                        chat_smart!!.finishRefresh()
                    }
                }

                // A failed request leaves list and page unchanged, so the next pull asks for the
                // same page again.
                override fun Error(e: String?) {
                    showToast("网络连接失败，请检查您的网络~")
                    if (chat_smart!!.isRefreshing){
                        chat_smart!!.finishRefresh()
                    }
                }

            })

    }
    /**
     * Builds the adapter and attaches it only on the first call. A later call just redraws and
     * scrolls to the last item.
     */
    private fun initAdapter() {
        if (adapter==null){
            adapter=object :MyRecyclerViewAdapter<ServiceResultBean.Body>(list,this, R.layout.item_chat){
                override fun initialise(
                    view_holder: ViewHolder,
                    item: ServiceResultBean.Body,
                    position: Int
                ) {
                    view_holder.setText(R.id.item_jg_details_time,item.create_date)
                    // user_type 2 is the value this screen sends for its own messages. Those rows
                    // show the head1/tc views; every other type shows head/tc1 instead.
                    when(item.user_type){
                        2->{
                            view_holder.setStatus(R.id.item_jg_details_head1,View.VISIBLE)
                            view_holder.setStatus(R.id.item_jg_details_tc,View.VISIBLE)
                            view_holder.setStatus(R.id.item_jg_details_head,View.GONE)
                            view_holder.setStatus(R.id.item_jg_details_tc1,View.GONE)
                            when(item.content_type){
                                "img"->{
                                    view_holder.setbackcolor(R.id.item_jg_details_lay,R.color.white)
                                    // Needs a comma in content. For content "a.jpg,a_s.jpg" the
                                    // row loads PicPath + "a_s.jpg".
                                    view_holder.glideimage(R.id.item_jg_details_img,PicPath+item.content.split(",")[1])
                                    view_holder.setStatus(R.id.item_jg_details_img,View.VISIBLE)
                                    view_holder.setStatus(R.id.item_jg_details_content,View.GONE)
                                }
                                "text"->{
                                    // Text rows use a bubble drawable as background, while image
                                    // rows above use a plain white colour instead.
                                    view_holder.setBackgrond(R.id.item_jg_details_lay,R.mipmap.item_chatme)
                                    view_holder.settextcolor(R.id.item_jg_details_content,resources.getColor(R.color.case_text))
                                    view_holder.setText(R.id.item_jg_details_content,item.content)
                                    view_holder.setStatus(R.id.item_jg_details_img,View.GONE)
                                    view_holder.setStatus(R.id.item_jg_details_content,View.VISIBLE)
                                }
                            }
                        }
                        else->{
                            view_holder.setStatus(R.id.item_jg_details_head,View.VISIBLE)
                            // Chooses the avatar by sender type. Values other than 1, 3 and 4
                            // leave the head background as the reused view already had it.
                            when(item.user_type){
                                1->{//用户
                                    view_holder.setBackgrond(R.id.item_jg_details_head,R.mipmap.user)
                                }
                                3->{//客服
                                    view_holder.setBackgrond(R.id.item_jg_details_head,R.mipmap.service)
                                }
                                4->{//商家
                                    view_holder.setBackgrond(R.id.item_jg_details_head,R.mipmap.business)
                                }
                            }
                            view_holder.setStatus(R.id.item_jg_details_tc1,View.VISIBLE)
                            view_holder.setStatus(R.id.item_jg_details_tc,View.GONE)
                            view_holder.setStatus(R.id.item_jg_details_head1,View.GONE)
                            when(item.content_type){
                                "img"->{
                                    view_holder.setbackcolor(R.id.item_jg_details_lay,R.color.white)
                                    view_holder.glideimage(R.id.item_jg_details_img,PicPath+item.content.split(",")[1])
                                    view_holder.setStatus(R.id.item_jg_details_img,View.VISIBLE)
                                    view_holder.setStatus(R.id.item_jg_details_content,View.GONE)
                                }
                                "text"->{
                                    view_holder.setBackgrond(R.id.item_jg_details_lay,R.mipmap.item_chatother)
                                    view_holder.setStatus(R.id.item_jg_details_content,View.VISIBLE)
                                    view_holder.setStatus(R.id.item_jg_details_img,View.GONE)
                                    view_holder.settextcolor(R.id.item_jg_details_content,resources.getColor(R.color.case_text))
                                    view_holder.setText(R.id.item_jg_details_content,item.content)
                                }

                            }
                        }

                    }
                    // The listener is set on every row, but text rows hide the image view, so only
                    // image rows can be tapped.
                    view_holder.setClickListener(R.id.item_jg_details_img,object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            if (!Myclicklistener.isFastDoubleClick()){
                                // Opens the full image, index 0 of the "full,thumb" pair, in a
                                // dialog. Rapid repeat taps are filtered by isFastDoubleClick.
                                MyUtils.showImageDialog(this@ChatActivity,PicPath+item.content.split(",")[0])
                            }

                        }

                    })
                }

            }
            layoutManager!!.stackFromEnd=list.size>5
            chat_list!!.layoutManager=layoutManager
            chat_list!!.adapter=adapter
        }else{
            adapter!!.notifyDataSetChanged()
            chat_list!!.scrollToPosition(adapter!!.itemCount - 1)
        }
    }

    override fun setListener() {
        chat_edit!!.addTextChangedListener(object:TextWatcher{
            // Switches the send button's clickability and background between the empty and
            // non-empty look on every edit, including the clear after a send.
            override fun afterTextChanged(s: Editable) {
                if (s.length>0){
                    chat_bt!!.isClickable=true
                    chat_bt!!.background=resources.getDrawable(R.drawable.chatbubg1)
                }else{
                    chat_bt!!.isClickable=false
                    chat_bt!!.background=resources.getDrawable(R.drawable.chatbubg)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })
        chat_bt!!.setOnClickListener (object:View.OnClickListener{
            override fun onClick(v: View?) {
                if (!Myclicklistener.isFastDoubleClick()){
                    // Trims characters up to and including space at both ends, so "  hi\n" becomes
                    // "hi" and "   " becomes empty and returns without sending.
                    var text=chat_edit!!.text.toString().trim { it <= ' ' }
                    if (text.isEmpty()) return
                    // Posts the message on EventBus before the HTTP call, with user type "2"
                    // matching the own-side rows in the adapter.
                    EventBus.getDefault().post(ClentMessageBean("text",text,"2",id.toString(),access_token))
                    // The access token is also sent as user_id. The response body is not read in
                    // either callback.
                    HttpUtil.putHead("sec",HttpUtil.setMD5("m_api/Chat/addChat"))
                        .putKeyCode("access_token",access_token)
                        .putKeyCode("content_type","text")
                        .putKeyCode("order_id",id.toString())
                        .putKeyCode("content",text)
                        .putKeyCode("user_id",access_token)
                        .putKeyCode("user_type","2")
                        .AskHead("m_api/Chat/addChat",object : HttpUtil.OnDataListener{
                            override fun Success(content: String?) {

                            }

                            override fun Error(e: String?) {

                            }

                        })
                    // Clearing the field fires afterTextChanged, which puts the button back in its
                    // empty state.
                    chat_edit!!.setText("")
                }
            }

        })
        chat_img!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (!Myclicklistener.isFastDoubleClick()){
                    showDailog()
                }

            }

        })
        // A pull loads the page held in page and marks look as 2, so the view lands on the
        // inserted older messages. look is not set back to 1 in this class.
        chat_smart!!.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshlayout: RefreshLayout) {
                look=2
                initDate()
            }

        })

    }

    /**
     * Delivered on the main thread. Only code 0 is shown: its data is appended as the newest item
     * and the view scrolls to it; other codes are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: ServiceResultBean) {
        if (message.code==0){
            list.add(message.data)
            adapter!!.notifyDataSetChanged()
            chat_list!!.scrollToPosition(adapter!!.itemCount - 1)
        }
    }
    /**
     * Set in finish so that a FinishServiceBean arriving after the screen closes does not start
     * ClintService again.
     */
    private var isFinishin=false
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(boolea: FinishServiceBean) {
       if (boolea.isfinish){
           Log.e("服务器","服务器断开了，准备重启")
           if (!isFinishin){
               // Stops the running service, then starts it again with the same id and token. From
               // Android O on it starts as a foreground service.
               var intent=Intent(getApplicationContext(),ClintService::class.java)
               stopService(intent)
               intent.putExtra("id",id)
               intent.putExtra("access_token",access_token)
               if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                   startForegroundService(intent)
               }else{
                   startService(intent)
               }
               Log.e("服务器","服务器断开了，重启")
           }

       }
    }


    /**
     * Closes the screen, stops ClintService, unregisters from EventBus, then reports type "2" to
     * m_api/Chat/mark_message with the order id. Its result is not read.
     */
    override fun finish() {
        super.finish()
        var intent=Intent(this,ClintService::class.java)
        stopService(intent)
        EventBus.getDefault().unregister(this)
        isFinishin=true
        HttpUtil.putHead("sec",HttpUtil.setMD5("m_api/Chat/mark_message"))
            .putKeyCode("access_token",access_token)
            .putKeyCode("user_id",access_token)
            .putKeyCode("type","2")
            .putKeyCode("order_id",id.toString())
            .AskHead("m_api/Chat/mark_message",object : HttpUtil.OnDataListener{
                override fun Success(content: String?) {
                }

                override fun Error(e: String?) {
                }

            })
    }

    @SuppressLint("HandlerLeak")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on resultCode first. A RESULT_OK with a request code other than 3 does nothing,
        // and any result code not matched shows the cancel toast.
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                3-> {
                    // Same file takePhoto asked the camera to write: whpt.jpg in the external
                    // storage root.
                    val file = File(Environment.getExternalStorageDirectory().toString() + "/whpt.jpg")
                    val li = ArrayList<String>()
                    li.add(file.absolutePath)
                    // The Handler is created here on the main thread, so handleMessage can show
                    // toasts and post events. arg1 == 1 means obj is a List<ImageEntity>; any
                    // other value means obj's text is shown as the error.
                    PostPhotoThread(li, object : Handler() {
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            if (msg.arg1==1) {
                                val list = msg.obj as List<ImageEntity>
                                // Builds "img_url,img_thumb_url", the content form that the
                                // adapter splits on the comma.
                                EventBus.getDefault().post(ClentMessageBean("img",list[0].img_url+","+list[0].img_thumb_url,"2",id.toString(),access_token))

                            } else {
                                showToast(msg.obj.toString(), 1)
                            }
                        }
                    }, "123456", "450", "300", this).start()
                }
            }
            // The picker result arrives with RESULT_CODE_ITEMS, with its items under
            // extra_result_items. Only the first picked image is uploaded.
            ImagePicker.RESULT_CODE_ITEMS->{
                // Also checks the request code, so the result is only used when it comes from the
                // picker started with IMAGE_PICKER.
                if (data!=null&& requestCode == IMAGE_PICKER){
                    val images=data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                    val li=ArrayList<String>()
                    li.add(images[0].path)
                    PostPhotoThread(li,object :Handler(){
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            if (msg.arg1==1){
                                val list= msg.obj as List<ImageEntity>
                                EventBus.getDefault().post(ClentMessageBean("img",list[0].img_url+","+list[0].img_thumb_url,"2",id.toString(),access_token))

                            }else{
                                showToast(msg.obj.toString(), 1)
                            }
                        }

                    },"123456","450","300",this).start()
                }
            }
            else -> Toast.makeText(this, "取消拍照", Toast.LENGTH_SHORT).show()
        }
    }
    private var dialog: Dialog? = null
    /**
     * Builds a fresh bottom dialog on every tap of the image button. Both actions ask for the same
     * three permissions and differ only in num.
     */
    private fun showDailog() {
        val v = LayoutInflater.from(this).inflate(R.layout.head_dialog, null)
        dialog = Dialog(this, R.style.VerifyDialog)
        dialog!!.setContentView(v, ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT))
        val dialogWind = dialog!!.window
        dialogWind!!.setWindowAnimations(R.style.anim_style)
        val p = dialogWind!!.attributes // 获取对话框当前的参数值
        p.x = 0
        // With y set to the display height, the dialog is pushed to the bottom edge.
        p.y = windowManager.defaultDisplay.height
        p.width = WindowManager.LayoutParams.MATCH_PARENT
        p.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog!!.onWindowAttributesChanged(p)
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
        // num 2 opens the gallery picker once permissions are granted.
        dialog!!.findViewById<View>(R.id.tv_select_photo).setOnClickListener{
            checkPersimm(2,permissions)
            dialog!!.dismiss()
        }
        // num 1 opens the camera once permissions are granted.
        dialog!!.findViewById<View>(R.id.tv_take_photo).setOnClickListener{
            checkPersimm(1,permissions)
            dialog!!.dismiss()
        }
        dialog!!.findViewById<View>(R.id.tv_cancel).setOnClickListener{
            dialog!!.dismiss()
        }
    }
    /**
     * Does nothing but show a toast when external storage is not mounted. Otherwise it has the
     * camera write to whpt.jpg and waits for request code 3.
     */
    fun takePhoto() {
        // 执行拍照前，应该先判断SD卡是否存在
        val SDState = Environment.getExternalStorageState()
        if (SDState == Environment.MEDIA_MOUNTED) {

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE) // 创建隐式Intent，用于打开系统相机
            val file = File(Environment.getExternalStorageDirectory(), "whpt.jpg")
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs()
            }
            //这里用来兼容7.0以上uri相关的问题
            val photoUri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri =
                    FileProvider.getUriForFile(this,packageName+".provider", file)
            } else {
                photoUri = Uri.fromFile(file)
            }
            // Replaces any existing flags with a read grant on photoUri for the camera app.
            intent.flags=Intent.FLAG_GRANT_READ_URI_PERMISSION
            //通过拍照获取到的照片路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(intent, 3) // 开始拍照
        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show()
        }
    }

    //申请权限的类
    private var auth: AuthorityUtil?=null
    /**
     * Request code for ImageGridActivity, checked again in onActivityResult.
     */
    private val IMAGE_PICKER=1234
    private val permissions= arrayOf(//需要申请的权限
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * 申请权限
     * num=1 表示申请的是拍摄权限  2是申请读写权限
     */
    private fun checkPersimm(num: Int, permission:Array<String>) {
        // Created lazily and then reused for every later request.
        if (auth==null){
            auth= AuthorityUtil(this)
        }
       // A Success callback goes to the camera for num 1 and to the picker for any other num.
       // onRequestPermissionsResult acts the same way for request codes 1 and 2.
       auth!!.ApplyFor(permission,num, object : AuthorityUtil.OnCheckPermission {
            override fun Success() {
                if (num== 1){
                    takePhoto()
                }else{
                    val intent=Intent(this@ChatActivity,ImageGridActivity::class.java)
                    startActivityForResult(intent,IMAGE_PICKER)
                }

            }

            // A refusal is ignored here. Feedback, if any, comes only through
            // onRequestPermissionsResult.
            override fun Error() {
            }

        })
    }

    /**
     * 权限的回调信息
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Counts granted permissions. Nothing happens unless all are granted: with 3 requested and
        // 2 granted, sum is 2, not 3, so no branch runs.
        var sum = 0
        for (s in permissions.indices) if (grantResults[s] == PackageManager.PERMISSION_GRANTED) sum++
        if (sum == permissions.size) {
            when (requestCode) {
                // Request code 1 launches the camera.
                1 -> {//权限申请通过  相机
                    if (sum==permissions.size){
                        showToast("相机权限授予成功",0)
                        takePhoto()
                    }else{
                        this.showToast("很抱歉，相机权限被禁止，请在【设置】中权限管理中授予权限", 0)
                    }
                    if (sum==permissions.size){
                        showToast("文件读写权限授予成功",0)

                    }else{
                        showToast("很抱歉，文件读写权限被禁止，请在【设置】中权限管理中授予权限",0)
                    }
                }

                // With everything granted, opens the picker with IMAGE_PICKER, the same as the
                // Success path in checkPersimm.
                2 -> {//权限申请通过  读写内存卡
                    if (sum==permissions.size){
                        showToast("文件读写权限授予成功",0)
                        val intent=Intent(this,ImageGridActivity::class.java)
                        startActivityForResult(intent,IMAGE_PICKER)

                    }else{
                        showToast("很抱歉，文件读写权限被禁止，请在【设置】中权限管理中授予权限",0)
                    }

                }

            }
        }
    }
}
