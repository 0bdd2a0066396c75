/*
 * Writes Android log lines tagged with the caller's file name and prefixed with its method name
 * and line number. Each print method captures a stack trace, setStackTraceElement copies the
 * caller's frame into the shared fields, and createMessage reads them back, so these steps must
 * run in that order within one call. When isEnabled is true, everything is suppressed except print
 * and showBig.
 */
package com.welletec.baselibs.utils

import android.util.Log

/**
 * @description 日志打印工具类
 */
object Logger {

    //调用方法名
    private var methodName: String? = null
    //调用所在行号
    private var lineNumber: Int = 0
    /**
     * Every logging call overwrites this, and it is also used as the log tag.
     */
    private var fileName: String? = null

    //将调用位置信息包装
    private fun createMessage(msg: String): String {
        return "$methodName(Log：$fileName:$lineNumber)$msg"
    }

    private var chunkSize = 2000         //每行显示的日志的长度

    // Loging开关
    var isEnabled = false //Log开关，true：关闭，false：打开

    //错误信息
    fun printError(message: String) {
        if (isEnabled){
            return
        }
        // Frame 0 of this trace is printError itself, so index 1 is the code that called it.
        val throwable = Throwable()
        val elements = throwable.stackTrace
        setStackTraceElement(elements)// 记录调用位置
        Log.e(fileName, createMessage(message))
    }

    //调试信息
    fun printDebug(message: String) {
        if (isEnabled){
            return
        }
        val throwable = Throwable()
        val elements = throwable.stackTrace
        setStackTraceElement(elements)// 记录调用位置
        Log.d(fileName, createMessage(message))
    }

    fun print(msgString: String) {
        // Writes to standard output with no newline and ignores isEnabled.
        kotlin.io.print("Log.print:$msgString")
    }

    fun printVerbose(message: String) {
        if (isEnabled){
            return
        }
        val throwable = Throwable()
        val elements = throwable.stackTrace
        setStackTraceElement(elements)// 记录调用位置
        Log.v(fileName, createMessage(message))
    }

    fun printWarn(message: String) {
        if (isEnabled){
            return
        }
        val throwable = Throwable()
        val elements = throwable.stackTrace
        setStackTraceElement(elements)// 记录调用位置
        Log.w(fileName, createMessage(message))
    }

    fun printWithTag(tag: String, message: String) {

        if (isEnabled){
            return
        }
        val throwable = Throwable()
        val elements = throwable.stackTrace
        setStackTraceElement(elements)// 记录调用位置
        Log.e("$tag--$fileName", createMessage(message))
    }

    fun printInfo(message: String) {

        if (isEnabled){
            return
        }
        val throwable = Throwable()
        val elements = throwable.stackTrace
        setStackTraceElement(elements)// 记录调用位置
        Log.i(fileName, createMessage(message))

    }

    private fun setStackTraceElement(elements: Array<StackTraceElement>) {
        fileName = elements[1].fileName
        methodName = elements[1].methodName
        lineNumber = elements[1].lineNumber
    }

    // 分段打印长日志，最多100段
    fun showBig(tag: String, string: String) {
        val max = string.length
        var index = 0
        var endPos = chunkSize
        var i = 0
        // For example, with chunkSize 2000 and 4500 characters, tag0 gets [0,2000) and tag1 gets
        // [2000,4000), then the rest, [4000,4500), is logged under the bare tag. At most 100
        // numbered chunks are written, so text beyond 200000 characters is not logged. An empty
        // string logs one empty line.
        while (i <= 99) {
            if (max <= endPos) {
                Log.e(tag, string.substring(index, max))
                break
            }
            Log.e("$tag$i", string.substring(index, endPos))
            i++
            index = endPos
            endPos += chunkSize
        }
    }
}
