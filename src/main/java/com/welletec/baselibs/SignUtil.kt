/*
 * All three calls return the same 32-character digest and differ only in the name used at the call
 * site.
 */
package com.welletec.baselibs

/**
 * Digests for passwords and signatures: the lower-case hex MD5 of the text.
 */
object SignUtil {

    fun encrypt(text: String): String = toMD5String(text)

    fun getPwdMD5(text: String): String = toMD5String(text)

    fun sign(text: String): String = toMD5String(text)
}
