/*
 * Extension helpers for messages and digests: every toast variant ignores its receiver and goes
 * through ToastUtils. toMD5String hashes the UTF-8 bytes of the text and pads each byte to two hex
 * digits, so a byte 0x0a becomes "0a" and the result is always 32 characters.
 */
package com.welletec.baselibs

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.welletec.baselibs.utils.ToastUtils
import java.security.MessageDigest

fun Context.showToast(msg: String?) = ToastUtils.show(msg)

fun Fragment.showToast(msg: String?) = ToastUtils.show(msg)

fun Context.toast(msg: String?) = ToastUtils.show(msg)

fun Fragment.toast(msg: String?) = ToastUtils.show(msg)

fun Activity.showShortSnackBar(msg: String) {
    // Anchors on the window's content root, so the bar shows over whatever layout the activity
    // set.
    Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show()
}

/**
 * The lower-case hex MD5 of text, as passwords are sent to the server.
 */
fun toMD5String(text: String): String =
    MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
