/*
 * Runs a single chat room screen that joins the room over a WebSocket, loads its history through
 * ChatPresenter and lets the user send text, emoji and photos. Sockets are built in initWebSocket
 * and connected on a worker thread. Their callbacks post to the UI thread, where a server event 0
 * turns on sending and loads the newest history page. Messages sent from the screen are appended
 * to `data` right away and updated when the server replies with event 5 for the same id. A picked
 * or captured image is uploaded through the presenter first. Its socket message goes out later in
 * showMessage, and lastMessage blocks another pick until the server accepts the previous one.
 */
package com.welvozo.dnwx.ui.home.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.api.Constants
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.ImageBase64
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.ToastUtils as MessageToaster
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ChatBean
import com.welvozo.dnwx.bean.ChatListBean
import com.welvozo.dnwx.bean.ChatUser
import com.welvozo.dnwx.bean.OnLineAskInfoBean
import com.welvozo.dnwx.ui.home.adapter.ChatAdapter
import com.welvozo.dnwx.ui.home.adapter.ChatEmoAdapter
import com.welvozo.dnwx.ui.home.contract.ChatContract
import com.welvozo.dnwx.ui.home.mvp.presenter.ChatPresenter
import com.welvozo.dnwx.ui.home.websocket.JWebSocketClient
import com.app.utils.EmojiResolver
import com.app.utils.TimeUtils
import com.app.utils.UriUtils
import com.welvozo.dnwx.view.popwindow.PopupWindowList
import com.google.gson.Gson
import org.java_websocket.handshake.ServerHandshake
import kotlinx.android.synthetic.main.activity_chat.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import javax.net.ssl.SSLHandshakeException

class ChatActivity : BaseActivity(), ChatContract.ChatView {

    /**
     * Built with `data`. The activity appends to `data` and then calls the matching notify method
     * so the adapter redraws only the changed rows.
     */
    private val mAdapter : ChatAdapter by lazy {
        ChatAdapter(this,data)
    }
    private val emoAdapter :ChatEmoAdapter by lazy {
        ChatEmoAdapter(this)
    }
    private val presenter :ChatPresenter by lazy {
        ChatPresenter()
    }
    /**
     * Read from the starting intent in initData. Its rid filters incoming socket messages and keys
     * every history request; a null bean or field falls back to an empty string.
     */
    private var askInfo : OnLineAskInfoBean? = null
    /**
     * Created in initWebSocket, connected or reconnected on a background thread, and set to null
     * by closeWebSocket when the activity is destroyed.
     */
    private var webSocket: JWebSocketClient? = null
    /**
     * Holds the most recent text message built by the send button. It is kept only as the value
     * that was serialized and appended to the list.
     */
    private var pendingBean : ChatBean? = null
    /**
     * Holds the latest image message. While it is non-null, the photo and camera buttons stay
     * blocked until its event is 2 and its code is 0. Its code starts as null and is set only by
     * an event 5 reply carrying the same id, or the field is cleared when showMessage finds the
     * socket closed.
     */
    private var lastMessage : ChatBean? = null
    companion object {

        fun startChat(context: Context?, bean: OnLineAskInfoBean) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("Data", bean)
            context?.startActivity(intent)
        }

        private fun cancelClickListener(): DialogInterface.OnClickListener {
            return DialogInterface.OnClickListener { dialog, which -> dialog?.cancel() }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_chat
    }

    /**
     * Request code for the gallery pick. onActivityResult tells it apart from cameraRequestCode
     * (1); permission requests use 101 and the settings screen uses 123.
     */
    private var pickPhotoRequestCode: Int = 0
    private var popupWindow: PopupWindowList? = null
    //前一次消息时间戳
    private var lastTimeStamp: Long = 0
    /**
     * Turns true only when the server sends event 0 after the join. Until then the send button
     * reconnects instead of sending.
     */
    private var canSend = false
    private var layoutManager: androidx.recyclerview.widget.LinearLayoutManager? = null
    /**
     * Output location handed to the camera app. It is a FileProvider content URI on Android N and
     * later, and a file URI below that.
     */
    private var cameraUri : Uri? = null
    /**
     * Rows in display order, oldest first. History pages replace it or are put in front of it, and
     * live messages are appended at the end.
     */
    private val data : ArrayList<ChatBean> = ArrayList()
    /**
     * Id of the image currently being uploaded. showMessage uses it to find the matching row and
     * to tag the socket message.
     */
    private var pendingId  = ""
    /**
     * Set only in the event 0 handler, to TimeUtils.formatDateTime of the current time in seconds.
     * It is then passed as the history cursor on each pull to refresh.
     */
    private var lastMessageId  = ""
    /**
     * Updated when scrolling stops. Incoming messages scroll the list to the bottom only while
     * this is true, so reading older rows is not interrupted.
     */
    private var  autoScroll : Boolean = true
    /**
     * openCamera and the camera branch of onActivityResult build the same File in externalCacheDir
     * from this name, so each capture replaces the previous one.
     */
    private  val tempPhotoName = "temp.jpg"
    private  val cameraRequestCode = 1

    override fun initToolBar() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun initView() {
        swipeRefresh.setColorSchemeResources(R.color.blue)
        // The refresh spinner stops at an 80 offset and is not scaled.
        swipeRefresh.setProgressViewEndTarget(false, 80)
        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        rl_chat.layoutManager  = layoutManager
        rl_chat.adapter = mAdapter
        rl_emo.apply {
            // The emoji panel shows seven columns. Fixed size is safe here because item changes do
            // not change the grid's own bounds.
            layoutManager = GridLayoutManager(this@ChatActivity, 7, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
            adapter = emoAdapter
        }
        // Focus is requested at start so the input box can take typing at once.
        edit_chat.isFocusable = true
        edit_chat.isFocusableInTouchMode = true
        edit_chat.requestFocus()
    }

    override fun initData() {
        // The extra is a Serializable OnLineAskInfoBean put by startChat under the key "Data". If
        // it is missing, askInfo stays null and the title is left as it was.
        intent?.apply {
            if(this.getSerializableExtra("Data") != null){
                askInfo = this.getSerializableExtra("Data") as OnLineAskInfoBean
                titleName.text = askInfo?.chat_name
            }
        }
        // The view is attached before the socket starts, because socket callbacks such as the
        // event 0 handler call the presenter and expect views to receive the result.
        presenter.attachView(this)
        initWebSocket()
    }

     override fun initEvent() {
        swipeRefresh.setOnRefreshListener{
            // Pull to refresh asks for the page before lastMessageId and passes null as the third
            // argument, where the event 0 handler passes 1. setLoadMore receives the result.
            presenter.requestChatHistory(rid = askInfo?.rid ?: "", lastMessageId,null)
        }
        rl_chat.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager  as androidx.recyclerview.widget.LinearLayoutManager
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //最后一个完成显示的itemPosition
                    val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                    // Near-bottom test: with 40 items, a last fully visible position of 36 gives
                    // 36 > 35, so autoScroll is true; position 35 turns it off. In other words,
                    // one of the last four rows must be fully shown.
                    val itemCount = layoutManager.itemCount

                    // 判断是否滚动到接近底部
                    autoScroll = lastVisibleItemPosition > itemCount - 5
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = recyclerView.layoutManager
                if (lm != null && lm is androidx.recyclerview.widget.LinearLayoutManager ) {
                    // A negative dy means the user is scrolling toward older messages, so the
                    // emoji grid, photo panel and keyboard are closed to free the screen.
                    if (dy < 0) {
                        rl_emo.visibility = View.GONE
                        ly_photo.visibility = View.GONE
                        closeKeyBord(edit_chat, this@ChatActivity)
                    }
                }
            }

        })
        rl_chat.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // When rows overflow the view, stackFromEnd pins them to the bottom; when they
                // fit, they go back to the top. layoutManager must already be set by initView, or
                // the elvis throws on the first layout pass.
                val canScroll = rl_chat.computeVerticalScrollRange() > rl_chat.computeVerticalScrollExtent()
                if (canScroll && !(layoutManager?.stackFromEnd ?: throw NullPointerException())) {
                    layoutManager?.stackFromEnd = true
                } else if (!canScroll && layoutManager?.stackFromEnd ?: throw NullPointerException()) {
                    layoutManager?.stackFromEnd = false
                }
            }
        })

        edit_chat.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                // An empty box shows the more button, and any text shows the send button, so only
                // one of the two is visible at a time.
                if(s.isEmpty()){
                    btn_more.visibility = View.VISIBLE
                    btn_send.visibility = View.GONE
                }else{
                    btn_more.visibility = View.GONE
                    btn_send.visibility = View.VISIBLE
                }
            }
            override fun afterTextChanged(p0: Editable?) {
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        // Tapping an emoji passes its code to insertEmoji, which adds it at the cursor as an image
        // span.
        emoAdapter.onItemClickListener = {
            insertEmoji(it)
        }
        btn_send.setOnClickListener {
            // A missing, closed or not yet joined socket triggers a background reconnect and
            // nothing is sent. The typed text stays in the box so the user can tap again.
            if(webSocket == null || webSocket?.isOpen !=true|| !canSend) {
                ToastUtils.showToast(this, "重连聊天室")
                reconnectWebSocket()
            }else{
                // The millisecond timestamp doubles as the message id. The event 5 reply is
                // matched to this row by it.
                val id = System.currentTimeMillis().toString()
                pendingBean = ChatBean(id,askInfo?.rid, edit_chat.text.toString(),null,null,1, System.currentTimeMillis()/1000,2)
                // The JSON is made before event is changed to 5, so the server receives the
                // constructor values and only the local row carries event 5.
                webSocket?.send(Gson().toJson(pendingBean))
                pendingBean?.event = 5
                data.add(pendingBean!!)
                mAdapter.notifyItemInserted(data.size-1)
                rl_chat.scrollToPosition(data.size-1)
                edit_chat.text?.clear()
            }

        }
        // lastMessage is non-null after any photo send. Another pick is refused until that message
        // has event 2 and code 0.
        btn_photo.setOnClickListener {
            if(lastMessage!=null){
                if(lastMessage?.event!=2 || lastMessage?.code!=0){
                    MessageToaster.show("请等待图片上传完成")
                    return@setOnClickListener
                }
            }
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"// 是要选择图片，因此这里设图片类型
            if (intent.resolveActivity(packageManager) != null) { // 防止因为没有文件管理器导致程序崩溃
                startActivityForResult(intent, pickPhotoRequestCode)
            } else {
                ToastUtils.showToast(this, "未找到图片查看器")
            }
        }
        btn_camera.setOnClickListener {
            if(lastMessage!=null){
                if(lastMessage?.event!=2 || lastMessage?.code!=0){
                    MessageToaster.show("请等待图片上传完成")
                    return@setOnClickListener
                }
            }
            // From API 23 the camera permission is asked for at runtime, and
            // onRequestPermissionsResult opens the camera when code 101 is granted.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                } else {
                    val perms = arrayOf(Manifest.permission.CAMERA)
                    requestPermissions(perms, 101)
                }
            } else {
                openCamera()
            }
        }
        mAdapter.onItemClickListener = {
            val  list = arrayListOf<String>()
            list.add("复制")
            list.add("撤回")
            if (popupWindow == null) {
                // One popup is created lazily and reused. It is re-anchored to the tapped item
                // each time, and choosing either item only hides it.
                popupWindow = PopupWindowList(it.context)
            }
            popupWindow?.setAnchorView(it)
            popupWindow?.setItemData(list)
            popupWindow?.setModal(true)
            popupWindow?.show()
            //设置   每一项的点击事件
            popupWindow?.setOnItemClickListener { _, _, _, _ ->
                popupWindow?.hide()
            }
        }
    }

     override fun start() {
        val map : HashMap<String,String> = HashMap()
        // Reads askInfo, so it must run after initData has loaded it. The rid is sent as JSON to
        // requestReadMessages.
        map["rid"] = askInfo?.rid?:""
        presenter.requestReadMessages(JsonUtils.toJson(map))
    }

    /**
     * 聊天
     */
    private fun initWebSocket() {
        // URI.create throws IllegalArgumentException on a malformed address. The general catch
        // below prints it, and webSocket then stays null.
        val serverUri : URI = URI.create(Constants.IM_WEBSOCKET_URL)
        try {
            webSocket = object : JWebSocketClient(serverUri) {
                override fun onOpen(serverHandshake: ServerHandshake?) {
                    super.onOpen(serverHandshake)
                    Log.e("ChatActivity", "websocket连接成功")
                    // Join message sent as soon as the handshake completes. Its event "0" is what
                    // the server answers with event 0 to enable sending.
                    val map : HashMap<String,String> = HashMap()
                    map["uid"] = askInfo?.uid ?:""
                    map["rid"] = askInfo?.rid ?:""
                    map["nick"] = askInfo?.user_name ?:""
                    map["pic"] = askInfo?.pic ?:""
                    map["user_type"] = "2"
                    map["event"] = "0"
                    webSocket?.send(Gson().toJson(map))
                }

                override fun onError(e: Exception?) {
                    super.onError(e)
                    // Socket callbacks run off the main thread, so the toast and finish are posted
                    // to the UI thread. Any socket error closes the screen.
                    this@ChatActivity.runOnUiThread {
                        MessageToaster.show("连接出错,可能手机系统版本过低，请升级手机系统版本。")
                        finish()
                    }
                }

                override fun onMessage(message: String?) {
                    super.onMessage(message)
                    // The message is parsed on the socket thread, and only the list and adapter
                    // work is posted to the UI thread.
                    val bean = Gson().fromJson(message,ChatBean::class.java)
                    this@ChatActivity.runOnUiThread(object :Runnable{
                        override fun run() {
                            when(bean.event){
                                1->{
                                    if(bean.rid == askInfo?.rid){
                                        // Incoming events 1 and 2 get types 0 and 1, the same
                                        // types showChatList gives other users' msg_type 1 and 2
                                        // rows. Messages for other rooms are dropped.
                                        bean.type = 0
                                        data.add(bean)
                                        mAdapter.notifyItemInserted(data.size-1)
                                        if(autoScroll){
                                            rl_chat.scrollToPosition(data.size-1)
                                        }

                                    }
                                }

                                2-> {
                                    if(bean.rid == askInfo?.rid){
                                        bean.type = 1
                                        data.add(bean)
                                        mAdapter.notifyItemInserted(data.size-1)
                                        if(autoScroll){
                                            rl_chat.scrollToPosition(data.size-1)
                                        }

                                    }
                                }

                                0->{
                                    // Event 0 confirms the join. Sending is enabled and the newest
                                    // page is requested, with a cursor set to the current time.
                                    canSend = true
                                    lastMessageId = TimeUtils.formatDateTime(System.currentTimeMillis()/1000)
                                    presenter.requestChatHistory(rid = askInfo?.rid ?:"", lastMessageId,1)
                                }
                                3->{
                                    Log.e("ChatActivity","错误回调")
                                }
                                5->{
                                    // Event 5 confirms a sent message. The row with the same id
                                    // gets the server code and a showTime flag. The flag compares
                                    // the row's time with lastTimeStamp, which is then moved to
                                    // that row's time.
                                    for(i in 0 until mAdapter.data.size){
                                        if(mAdapter.data[i].id == bean.id){
                                            mAdapter.data[i].code = bean.code
                                            mAdapter.data[i].showTime = (mAdapter.data[i].time ?: 0) - lastTimeStamp  > 300
                                            lastTimeStamp = mAdapter.data[i].time ?: 0
                                            mAdapter.notifyItemChanged(i)
                                        }
                                    }
                                    // Copying the code here is what lets the photo and camera gate
                                    // open once the image message has been accepted with code 0.
                                    if(bean.id == lastMessage?.id){
                                        lastMessage?.code = bean.code
                                    }
                                    Log.e("ChatActivity","消息5回调${bean.data}")
                                }
                                6->{
                                    // Event 6 is answered at once with a map whose event is "6".
                                    val map : HashMap<String,String> = HashMap()
                                    map["event"] = "6"
                                    webSocket?.send(Gson().toJson(map))
                                }
                                4->{
                                    Log.e("ChatActivity","下线")
                                }
                            }
                        }
                    })
                }
            }
            // The connection starts only after the client object is stored, because onOpen and
            // event 6 send through the webSocket field.
            connectWebSocket()//初始化之后进行连接
        } catch (e: SSLHandshakeException) {
            webSocket?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //连接websocket
    private fun connectWebSocket() {
        // connectBlocking waits for the handshake, so it runs on a new thread to keep the UI
        // thread free.
        object : Thread() {
            override fun run() {
                try {
                    webSocket?.connectBlocking()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }.start()
    }

    //重连websocket
    private fun reconnectWebSocket(){
        // Called by the send button when the socket is not ready. When webSocket is null the safe
        // call makes this a no-op.
        object : Thread() {
            override fun run() {
                try {
                    webSocket?.reconnectBlocking()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    private fun closeWebSocket() {
        try {
            // The field is cleared in finally, so the client is dropped even if close throws.
            webSocket?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            webSocket = null
        }
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {
        // Ends the pull-to-refresh spinner whenever the presenter finishes a request.
        swipeRefresh.isRefreshing = false
    }

    override fun showError(msg: String, errorCode: Int) {
        MessageToaster.show(msg)
    }

    override fun showChatList(list: List<ChatListBean>) {
        // Replaces everything shown with the first page. lastTimeStamp is reset so the oldest row
        // always shows its time.
        data.clear()
        lastTimeStamp = 0
        for(info in list){
            val type = info.msg_type
            val  userName = info.username ?: "null"
            val msg = when(type){
                // Own messages get type 2 for text and 3 for images; others get 0 and 1. The code
                // is set to 0 because history rows are already delivered.
                1-> ChatBean(info.id,null,info.content, ChatUser(null,userName,info.avatar,info.type),0,info.msg_type,info.time,if(info.is_mine) 2 else 0)
                2-> ChatBean(info.id,null,info.content, ChatUser(null,userName,info.avatar,info.type),0,info.msg_type,info.time,if(info.is_mine)3 else 1)
                else -> null
            }
            // Times are in seconds, and lastTimeStamp moves only when a time is shown. For times
            // 1000, 1200 and 1400, the first shows (1000 - 0 > 300), 1200 hides (200) and 1400
            // shows (400 after 1000).
            if ((msg?.time?:0) - lastTimeStamp > 300) {
                lastTimeStamp = msg?.time ?:0
                msg?.showTime = true
            } else {
                msg?.showTime = false
            }
            // Only msg_type 1 and 2 produce a row; other types are skipped.
            if (msg != null) data.add(msg)
        }
        mAdapter.notifyDataSetChanged()
        // data holds only this page after the clear, so this is the newest row.
        rl_chat.scrollToPosition(data.size-1)
    }

    override fun setLoadComplete() {
        // Disabling the refresh layout stops any further history requests once the presenter
        // reports that no pages remain.
        swipeRefresh.isEnabled = false
    }

    override fun showMessagesRead() {

    }

    /**
     * Puts an older page in front of the loaded rows. Existing rows are copied aside, the new page
     * is built into data the same way showChatList does it, and the copies are appended after it.
     */
    override fun setLoadMore(list: List<ChatListBean>) {
        val all = ArrayList<ChatBean>()
        lastTimeStamp = 0
        data.forEach{
            all.add(it)
        }
        data.clear()
        for(info in list){
            val type = info.msg_type
            val  userName = info.username ?: "null"
            val msg = when(type){
                1-> ChatBean(info.id,null,info.content, ChatUser(null,userName,info.avatar,info.type),0,info.msg_type,info.time,if(info.is_mine) 2 else 0)
                2-> ChatBean(info.id,null,info.content, ChatUser(null,userName,info.avatar,info.type),0,info.msg_type,info.time,if(info.is_mine)3 else 1)
                else -> null
            }
            if ((msg?.time?:0) - lastTimeStamp > 300) {
                lastTimeStamp = msg?.time ?:0
                msg?.showTime = true
            } else {
                msg?.showTime = false
            }
            if (msg != null) data.add(msg)
        }
        // With 30 rows loaded and 20 usable rows in the page, added is 20. Rows 0 to 19 are
        // reported as inserted, and the list scrolls to row 19, the newest of the older page.
        val added = data.size
        data.addAll(all)
        mAdapter.notifyItemRangeInserted(0, added)
        rl_chat.scrollToPosition(added-1)
    }

    override fun freshEmpty() {
    }

    /**
     * Takes the string from the presenter and sends it as the data of an image message tagged with
     * pendingId. The matching row's data is then changed to that string in place.
     */
    override fun showMessage(bean: String) {
        if(webSocket!=null && webSocket?.isOpen == true){
            lastMessage = ChatBean(pendingId, askInfo?.rid, bean,null,null,2, System.currentTimeMillis()/1000,3)
            webSocket?.send(Gson().toJson(lastMessage))
            for(i in 0 until mAdapter.data.size){
                if(mAdapter.data[i].id == pendingId){
                    mAdapter.data[i].data = bean
                }
            }
        } else {
            // With no open socket the message is dropped, and clearing lastMessage lifts the photo
            // and camera gate.
            lastMessage = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or capture does nothing. The two request codes choose between gallery
        // and camera handling.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickPhotoRequestCode) {
                if (data != null ) {
                    try {
                        // A missing path, media URI or bitmap is turned into a
                        // NullPointerException on purpose, so the catch below skips the upload and
                        // adds no row.
                        val path = UriUtils.getFilePath(this, data.data)?:throw NullPointerException()
                        val queryUri = queryImageUri(this, path) ?: throw NullPointerException()
                        val bitmap = decodeBitmap(this, queryUri)?:throw NullPointerException()
                        var file = saveBitmap(this,bitmap)
                        // The image is re-encoded as a JPEG and sent as a base64 data URL. If
                        // saveBitmap returned null, an empty path is passed to the encoder.
                        presenter.uploadImages(arrayListOf("data:image/jpg;base64,"+ImageBase64.helper.encodeFileToBase64(file?.path?:"")))
                        pendingId = System.currentTimeMillis().toString()
                        // The new row shows the local media URI until showMessage replaces its
                        // data with the uploaded string.
                        lastMessage = ChatBean(pendingId,askInfo?.rid,queryImageUri(this, path).toString(),null,null,2, System.currentTimeMillis()/1000,3)
                        this.data.add(lastMessage!!)
                        mAdapter.notifyItemInserted(this.data.size-1)
                        rl_chat.scrollToPosition(this.data.size-1)
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
            }else if(requestCode == cameraRequestCode){
                // The camera app wrote the photo to the file passed as EXTRA_OUTPUT in openCamera,
                // so that same file is read here.
                try {
                    val dir = this.externalCacheDir
                    val file = File(dir, tempPhotoName)
                    presenter.uploadImages(arrayListOf("data:image/jpg;base64,"+ImageBase64.helper.encodeFileToBase64(file.path)))
                    pendingId = System.currentTimeMillis().toString()
                    lastMessage = ChatBean(pendingId,askInfo?.rid,Uri.fromFile(file).toString(),null,null,2, System.currentTimeMillis()/1000,3)
                    this.data.add(lastMessage!!)
                    mAdapter.notifyItemInserted(this.data.size-1)
                    rl_chat.scrollToPosition(this.data.size-1)
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The socket is closed and the view detached, so late callbacks do not reach a destroyed
        // activity.
        closeWebSocket()
        presenter.detachView()
    }

    private fun insertEmoji(emojiCode: String ) {
        val spanned = SpannableStringBuilder(emojiCode)
        val textSize = edit_chat.textSize

        // Integer math sizes the emoji at 1.3 times the text: a textSize of 42.0 gives 42 * 13 /
        // 10 = 546 / 10 = 54 pixels.
        val providerSize = textSize.toInt() * 13 / 10

        /* 抓取emoji Bitmap，然后生成ImageSpan */
        var imageSpan = try {
            val bitmap = BitmapFactory.decodeResource(
                this.resources, EmojiResolver.getInstance().getEmojiResId(emojiCode)
            )
            val theBitmap = Bitmap.createScaledBitmap(bitmap, providerSize, providerSize, true)
            ImageSpan(this, theBitmap)
        } catch (e: Exception) {
            try {
                val bitmap = BitmapFactory.decodeResource(
                    this.resources, EmojiResolver.getInstance().getEmojiResId(emojiCode)
                )
                val theBitmap = Bitmap.createScaledBitmap(bitmap, providerSize, providerSize, true)
                ImageSpan(this, theBitmap)
            } catch (e2: Exception) {
                ToastUtils.showToast(this, "添加表情失败！")
                return
            }

        }

        // The span covers the whole code string, so the editable text still contains the code. The
        // send button's toString therefore sends the code, not the picture.
        spanned.setSpan(imageSpan, 0, spanned.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        var index = edit_chat.selectionStart
        val end = edit_chat.selectionEnd
        // A selected range is replaced by the emoji; otherwise it is inserted at the cursor.
        if (index != end) {
            edit_chat.text?.replace(index, end, spanned)
        } else {
            edit_chat.text?.insert(index, spanned)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 101) {
            // An empty result array, which happens when the request is interrupted, is treated as
            // a denial and shows the settings dialog.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                showPermissionDialog("相机")
            }
        }
    }

    private fun openCamera() {
        val dir = this.externalCacheDir
        val file = File(dir, tempPhotoName)
        // From Android N, file URIs cannot be shared with another app, so a FileProvider URI is
        // used. Its authority must match the package name plus ".fileProvider" as declared for the
        // provider.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cameraUri = FileProvider.getUriForFile(this, "${this.packageName}.fileProvider", file)//获取FileProvider的保存路径
            intent
        } else {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            cameraUri = Uri.fromFile(File(dir, tempPhotoName))
            intent
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        startActivityForResult(intent,cameraRequestCode)
    }

    private fun openAppSettings() {
        // Opens this app's details page in system settings. onActivityResult has no branch for
        // code 123, so returning does nothing.
        val packageURI = Uri.fromParts("package", this.packageName, null)
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = packageURI
        startActivityForResult(intent, 123)
    }

    private fun showPermissionDialog(item: String) {
        // The dialog cannot be dismissed by tapping outside. One button opens app settings and the
        // other cancels.
        android.app.AlertDialog.Builder(this)
                .setTitle(item + "权限不可用")
                .setMessage("请在-应用设置-权限-中，允许APP使用" + item + "权限")
                .setPositiveButton("立即开启", object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                        openAppSettings()
                    }
                })
                .setNegativeButton("取消", cancelClickListener())
                .setCancelable(false)
                .show()
    }

    /**
     * 将图片保存成文件
     */
    private fun saveBitmap(context: Context, bitmap: Bitmap): File? {
        // Writes the bitmap as a JPEG at quality 60 to a file named with the current milliseconds.
        // It returns null if compression reports failure or an IOException occurs; a null pictures
        // directory throws from the !! instead.
        var file: File? = null
        val filePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath
        val fileDir = File(filePath!!)
        if (!fileDir.exists()) {
            fileDir.mkdir()
        }
        file = File(fileDir, System.currentTimeMillis().toString() + ".jpg")
        try {
            val outputStream = FileOutputStream(file)
            val is_ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream)
            outputStream.flush()
            outputStream.close()
            if (is_ok) {
                return file
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 从系统相册中找到这张图片并插入进去
     */
    private fun queryImageUri(context: Context, picPath: String): Uri? {
        // Looks the picked file up in MediaStore by its _data path and returns a content URI built
        // from its _ID. If there is no row, it inserts one for an existing file, or returns null
        // for a missing file.
        val resolver = context.contentResolver
        val cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.ImageColumns._ID),
                "_data=? ", arrayOf<String>(picPath), null)
        if (null != cursor && cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)
            val id = cursor.getInt(columnIndex)
            val baseUri = Uri.parse("content://media/external/images/media")
            return Uri.withAppendedPath(baseUri, "" + id)
        } else {
            val picFile = File(picPath)
            if (picFile.exists()) {
                val newUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                val values = ContentValues()
                values.put(MediaStore.Images.ImageColumns.DATA, picPath)
                return resolver.insert(newUri, values)
            } else {
                return null
            }
        }
    }

    /**
     * 读取选中的图片
     */
    private fun decodeBitmap(context: Context, uri: Uri): Bitmap? {
        // Decodes the image from a read-only file descriptor. Any failure, including a null
        // descriptor, is caught and returns null, which onActivityResult treats as an aborted
        // pick.
        var bitmap: Bitmap? = null
        try {
            val parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
            val fileDescriptor = parcelFileDescriptor!!.fileDescriptor
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor)
            parcelFileDescriptor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmap
    }
}
