package com.welletec.baselibs.api

/**
 * Keys marked sp are stored-value names. Renaming one means values saved under the old name are no
 * longer found.
 */
object Constants {

    const val STUDY_COURSE = "study_course"

    const val INSTALL = "install"

    const val ZB_DOWNLOADER_TO = "zb_downloader_to"

    const val ZB_DOWNLOADER = "zb_downloader"

    const val NODE_ID = "node_id"

    const val PRODUCT_ID = "product_id"

    const val DRAFT = "draft"

    const val NOTICE_TIP = "notice_tip"

    const val PK_SHARE = "pk_share"

    const val WX_LOGIN = "wx_login"

    /**
     * Base URLs end with '/' because Retrofit resolves relative paths like "Logs/ClientAPI" after
     * the last slash. Without it, "v2.6" would be dropped.
     * With the JVM property dnwx.server set (e.g. http://127.0.0.1:8080/), each URL keeps its path
     * and takes that scheme, host and port.
     */
    val BASE_API_URL get() = server("https://android.api.edu.example/v2.6/")

    val OAUTH_URL get() = server("https://oauth.edu.example/")

    val ORS_URL get() = server("https://ors.edu.example/")

    val WWW_URL get() = server("https://www.eduschool.example/")

    val IM_WEBSOCKET_URL get() = server("wss://im.edu.example/ws")

    val PK_WEBSOCKET_URL get() = server("wss://im.edu.example/ospkgame/answerpk")

    //日志上报域名
    val LOG_API_URL get() = server("https://logapi.t.edu.example/")

    /**
     * url as given while dnwx.server is unset; else dnwx.server followed by url's path and query,
     * as ws:// or wss:// for a websocket url.
     */
    fun server(url: String): String {
        val server = System.getProperty("dnwx.server")?.trimEnd('/')?.takeIf { it.isNotEmpty() } ?: return url
        val path = url.substringAfter("://").substringAfter('/', "")
        return (if (url.startsWith("ws")) server.replaceFirst("http", "ws") else server) + "/" + path
    }

    //sp access_token
    const val ACCESS_TOKEN_KEY = "access_token"
    //sp refresh_token
    const val REFRESH_TOKEN_KEY = "refresh_token"
    //获取access_token的时间
    const val GET_TOKEN_TIME_KEY = "get_token_time"
    //sp token有效时长
    const val TOKEN_EFFECTIVE_TIME_KEY = "token_effective_time"

    //sp 用户联系方式
    const val USER_PHONE_KEY = "user_phone"
    //sp 用户密码
    const val USER_PASSWORD_KEY = "user_password"
    const val USER_CODE_KEY = "user_code"
    //用户ID
    const val USER_ID_KEY = "user_id"
    //wifi下是否查看
    const val WIFI_LOOK_KEY = "wifi_look"

    const val PAGE_SIZE = 20

    /**
     * In seconds. ExceptionRetrofitManager does not use it and sets its own 10-second timeouts.
     */
    const val TIMEOUT_SECONDS = 60

    const val HOME_MAIN = "home_main"
    const val LB_DETAIL = "lb_detail"

    //测试Tag标识
    const val TEST_TAG = "test_tag"
    //练习Tag标识
    const val PRACTICE = "practice"

    const val STUDY_PRODUCT = "study_product"

    const val HOME_WELCOME = "home_welcome"
    const val STUDY_WELCOME = "study_welcome"
    const val INFORMATION_WELCOME = "information_welcome"
}
