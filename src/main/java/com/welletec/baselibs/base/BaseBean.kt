package com.welletec.baselibs.base

/**
 * The envelope of every API answer. A code of 0 means success; otherwise msg tells why.
 * timestamp is the server's time of the answer, in seconds.
 */
data class BaseBean<out T>(val code: Int, val msg: String, val data: T, val timestamp: Long = 0)
