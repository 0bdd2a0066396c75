/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key built
 * from the caller's string. Both methods build the key and IV the same way, so decrypt reverses
 * encrypt only when it is given the same key string. Any failure, such as a key that is not a
 * valid AES length or bad padding on decrypt, is printed and turned into a null result.
 */
package com.welletec.baselibs.utils

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * @description 加密方法
 */
object AesCipher {

    /**
     * Both methods use this as the IV, and CBC needs it to be exactly 16 bytes once converted with
     * toByteArray.
     */
    private const val IV = "1234567891234567"

    /**
     * 加密
     * @param key 密钥
     * @param bytes 字节
     */
    fun encrypt(key: String, bytes: ByteArray?): ByteArray? {
        try {
            val skeySpec = SecretKeySpec(key.toByteArray(), "AES")
            val iv = IvParameterSpec(IV.toByteArray())
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
            return cipher.doFinal(bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 解密
     * @param key 密钥
     * @param bytes 字节数组
     */
    fun decrypt(key: String, bytes: ByteArray?): ByteArray? {
        try {
            val skeySpec = SecretKeySpec(key.toByteArray(), "AES")
            val iv = IvParameterSpec(IV.toByteArray())
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)
            return cipher.doFinal(bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
