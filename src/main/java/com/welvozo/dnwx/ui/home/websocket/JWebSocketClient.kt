package com.welvozo.dnwx.ui.home.websocket

import android.os.Build
import android.util.Log
import org.java_websocket.WebSocket
import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft
import org.java_websocket.exceptions.InvalidDataException
import org.java_websocket.framing.CloseFrame
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.handshake.ServerHandshake
import java.net.URI
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLSocket

/**
 * Open so callers can subclass and override the callbacks; here each callback only writes a log
 * line.
 */
open class JWebSocketClient : WebSocketClient {
    constructor(serverUri: URI?) : super(serverUri) {}
    constructor(serverUri: URI?, draft: Draft?) : super(serverUri, draft) {}

    override fun onOpen(handshakedata: ServerHandshake?) {
        // 连接成功回调方法
        Log.d("JWebSocketClient", "onOpen()" )
    }

    override fun onMessage(message: String?) {
        // 接收消息回调方法
        Log.d("JWebSocketClient", "onMessage()" )
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        // 连接关闭回调方法
        Log.d("JWebSocketClient", "onClose()" )
    }

    override fun onError(ex: Exception?) {
        // 连接失败回调方法
        Log.d("JWebSocketClient", "onError()" )
    }

    /**
     * Below Android N the library's own SSL parameter setup is skipped and the parameters are used
     * as passed, as they have no endpoint identification there; the host name is checked in
     * onWebsocketHandshakeReceivedAsClient instead.
     */
    override fun onSetSSLParameters(sslParameters: SSLParameters?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) super.onSetSSLParameters(sslParameters)
    }

    /**
     * Below Android N a secure socket whose certificate is not for the server's host is closed
     * before onOpen.
     */
    override fun onWebsocketHandshakeReceivedAsClient(conn: WebSocket?, request: ClientHandshake?, response: ServerHandshake?) {
        super.onWebsocketHandshakeReceivedAsClient(conn, request, response)
        val ssl = socket as? SSLSocket
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && ssl != null
            && !HttpsURLConnection.getDefaultHostnameVerifier().verify(getURI().host, ssl.session)) {
            throw InvalidDataException(CloseFrame.REFUSE, "host name does not match the certificate")
        }
    }
}
