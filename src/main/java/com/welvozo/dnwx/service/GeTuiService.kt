package com.welvozo.dnwx.service

import com.igexin.sdk.PushService

/**
 * 个推服务
 */
class GeTuiService : PushService()
