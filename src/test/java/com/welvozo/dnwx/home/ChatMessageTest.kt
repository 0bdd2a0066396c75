/*
 * Seeds three stored chat messages for one room, opens ChatActivity on that room and checks how
 * history and live messages turn into adapter rows. A separate WebSocket client acts as the
 * teacher. It joins the room and then sends a text and an image, which must appear as two more
 * rows. Row kinds are checked through getItemViewType, and contents are checked through the
 * adapter's data list.
 */
package com.welvozo.dnwx.home

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.OnLineAskInfoBean
import com.welvozo.dnwx.ui.home.activity.ChatActivity
import com.welvozo.dnwx.ui.home.adapter.ChatAdapter
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.Store
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class ChatMessageTest {

    private val rid = "room_p1_u1"

    /** The teacher's side of the room. */
    class Teacher(url: String) : WebSocketClient(URI.create(url)) {
        /**
         * Filled on the client's own thread and read by the test thread, so both sides lock on the
         * list.
         */
        val got = mutableListOf<String>()
        override fun onOpen(h: ServerHandshake?) {}
        override fun onMessage(message: String) { synchronized(got) { got += message } }
        override fun onClose(code: Int, reason: String?, remote: Boolean) {}
        override fun onError(ex: Exception?) {}
    }

    @Test
    fun historyAndLiveMessagesBecomeRowsByTypeAndSender() {
        StandIn.login()
        val store = StandIn.server.store
        // Seconds, the unit of the time fields the messages carry.
        val now = System.currentTimeMillis() / 1000
        // user_type is 2 for the student u1 and 1 for anyone else; h3 uses msg_type 7, the kind
        // the adapter is expected to drop.
        fun msg(id: String, uid: String, type: Int, content: String, time: Long) = store.insert("chat_messages",
            Store.obj("id", id, "rid", rid, "uid", uid, "user_type", if (uid == "u1") 2 else 1, "nick", uid, "pic", "",
                "msg_type", type, "content", content, "time", time))
        msg("h1", "u1", 1, "老师好", now - 100)
        msg("h2", "t1", 2, "images/a.png", now - 50)
        msg("h3", "t1", 7, "?", now - 40)

        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra("Data", OnLineAskInfoBean("u1", "学生", "", rid, "班主任"))
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.rl_chat).adapter as ChatAdapter
        StandIn.until { adapter.itemCount == 3 }
        // others' text, own text, others' image; the unknown type is dropped; a header only after a > 300 s gap
        assertEquals(listOf(0, 2, 1), (0 until 3).map { adapter.getItemViewType(it) })
        // h2 comes 50 s after h1, under the gap, so the third row gets no time header.
        assertEquals(listOf(true, true, false), adapter.data.map { it.showTime })

        // Turns the server's http URL into a ws one and trims the trailing slash before appending
        // /ws, so no double slash appears.
        val teacher = Teacher(StandIn.server.url().replaceFirst("http", "ws").trimEnd('/') + "/ws")
        teacher.connectBlocking()
        // Join event 0 for the room; waiting for any reply first means the two messages go out
        // only after the server has answered the join.
        teacher.send("""{"uid":"t1","rid":"$rid","nick":"张老师","pic":"","user_type":"1","event":"0"}""")
        StandIn.until { synchronized(teacher.got) { teacher.got.isNotEmpty() } }
        teacher.send("""{"id":"x1","rid":"$rid","data":"有问题吗","event":1,"time":$now,"type":2}""")
        teacher.send("""{"id":"x2","rid":"$rid","data":"http://img/b.png","event":2,"time":$now,"type":3}""")
        StandIn.until { adapter.itemCount == 5 }
        teacher.closeBlocking()
        assertEquals(listOf(0, 1), (3 until 5).map { adapter.getItemViewType(it) })
        assertEquals(listOf("有问题吗", "http://img/b.png"), adapter.data.drop(3).map { it.data })
        activity.finish()
    }
}
