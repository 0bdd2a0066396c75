/*
 * Keeps one SQLiteOpenHelper on the application context. Every method gets the database through
 * readableDatabase or writableDatabase and runs one statement. Rows are found by the four-column
 * key that keyArgs builds, so an entry's vid, node_id, bitrate and fileType must equal what was
 * stored. Reads return fresh PolyvDownloadInfo objects in rowid order. The update methods change
 * both the row and the object passed in. A null argument to a writer does nothing, and a null node
 * or vid in a query is matched as an empty string.
 */
package com.example.polyv_sdk.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.welletec.baselibs.BaseApplication

/**
 * The local download list (SQLite). A row is keyed by vid (the download URL for files), node,
 * bit rate and file type. "Downloaded" in the study screens means a row the user saved
 * (isShow 0), whether or not its bytes have all arrived.
 */
class DownloadChecker private constructor(context: Context) :
    SQLiteOpenHelper(context, "polyv_download.db", null, 1) {

    /**
     * vid and node_id cannot be null and, together with bitrate and fileType, form the primary
     * key. Progress, task id, isShow and courseType default to 0 when not given.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "create table if not exists $TABLE (vid text not null, node_id text not null, bitrate integer, fileType integer," +
                    " title text, duration text, filesize integer, percent integer default 0, total integer default 0," +
                    " courseId text, courseName text, courseImg text, taskId integer default 0, isShow integer default 0," +
                    " courseType integer default 0, primary key (vid, node_id, bitrate, fileType))"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * True when a row with the same four key values exists; a null entry gives false.
     */
    fun isAdded(info: PolyvDownloadInfo?): Boolean =
        info != null && count(KEY, keyArgs(info)) > 0

    /** Adds the entry, replacing one with the same key. */
    fun insert(info: PolyvDownloadInfo?) {
        info ?: return
        val values = ContentValues().apply {
            // Null vid or node id are stored as empty strings, the same way keyArgs and the
            // queries read them, because both columns are not null.
            put("vid", info.vid.orEmpty())
            put("node_id", info.node_id.orEmpty())
            put("bitrate", info.bitrate)
            put("fileType", info.fileType)
            put("title", info.title)
            put("duration", info.duration)
            put("filesize", info.filesize)
            put("percent", info.percent)
            put("total", info.total)
            put("courseId", info.courseId)
            put("courseName", info.courseName)
            put("courseImg", info.courseImg)
            put("taskId", info.taskId)
            put("isShow", info.isShow)
            put("courseType", info.courseType)
        }
        // CONFLICT_REPLACE deletes the old row and inserts the new one, so every column, progress
        // and isShow included, takes the new values. The row also gets a new rowid, which moves
        // the entry to the end of the ordered lists.
        writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Entries of a node for one vid or URL. */
    fun query(nodeId: String?, vid: String?): List<PolyvDownloadInfo> =
        select("node_id=? and vid=?", nodeId.orEmpty(), vid.orEmpty())

    /**
     * Every entry of the node, videos and files alike, in insertion order.
     */
    fun queryByNodeId(nodeId: String?): List<PolyvDownloadInfo> = select("node_id=?", nodeId.orEmpty())

    fun getAll(): List<PolyvDownloadInfo> = select(null)

    /** Sets isShow: 0 keeps the entry in the user's downloads, -1 only for viewing. */
    fun update(info: PolyvDownloadInfo?, isShow: Int) {
        info ?: return
        // The object changes too, so the caller's copy matches the row. When no row has the key,
        // the update touches nothing and does not fail.
        info.isShow = isShow
        writableDatabase.update(TABLE, ContentValues().apply { put("isShow", isShow) }, KEY, keyArgs(info))
    }

    /**
     * Writes the latest byte counts, such as 512 of 2048, to the object and the row and leaves
     * isShow and the other columns as they were.
     */
    fun update(info: PolyvDownloadInfo?, percent: Long, total: Long) {
        info ?: return
        info.percent = percent
        info.total = total
        val values = ContentValues().apply {
            put("percent", percent)
            put("total", total)
        }
        writableDatabase.update(TABLE, values, KEY, keyArgs(info))
    }

    fun delete(info: PolyvDownloadInfo?) {
        info ?: return
        // Removes only the row; this does nothing to any file on disk or any Aria task.
        writableDatabase.delete(TABLE, KEY, keyArgs(info))
    }

    /**
     * Matches any bit rate and file type, but only rows the user saved (isShow 0).
     */
    fun isDownloaded(nodeId: String?, vid: String?): Boolean =
        count("node_id=? and vid=? and isShow=0", arrayOf(nodeId.orEmpty(), vid.orEmpty())) > 0

    /**
     * bitrate is passed as text. The column has integer affinity, so SQLite converts "2" to a
     * number and it equals a stored 2.
     */
    fun isVideoDownloaded(nodeId: String?, vid: String?, bitrate: Int): Boolean = count(
        "node_id=? and vid=? and bitrate=? and fileType=0 and isShow=0",
        arrayOf(nodeId.orEmpty(), vid.orEmpty(), bitrate.toString())
    ) > 0

    // The same operations under the names the screens call them by.
    fun isAdd(info: PolyvDownloadInfo?) = isAdded(info)
    fun contains(info: PolyvDownloadInfo?) = isAdded(info)
    fun containsTask(info: PolyvDownloadInfo?) = isAdded(info)
    /**
     * Unlike isDownloaded(nodeId, vid), this overload ignores isShow and only checks that the key
     * exists.
     */
    fun isDownloaded(info: PolyvDownloadInfo?) = isAdded(info)
    fun add(info: PolyvDownloadInfo?) = insert(info)
    fun addDownload(info: PolyvDownloadInfo?) = insert(info)
    fun addDownloadInfo(info: PolyvDownloadInfo?) = insert(info)
    fun enqueue(info: PolyvDownloadInfo?) = insert(info)
    fun queryList(nodeId: String?, vid: String?) = query(nodeId, vid)
    fun getDownloads(nodeId: String?, vid: String?) = query(nodeId, vid)
    fun getDownloadInfos(nodeId: String?, vid: String?) = query(nodeId, vid)
    fun findDownloadInfos(nodeId: String?, vid: String?) = query(nodeId, vid)
    fun findDownloads(nodeId: String?, vid: String?) = query(nodeId, vid)
    fun queryDownloadInfo(nodeId: String?, vid: String?) = query(nodeId, vid)
    fun findDownloadsByNode(nodeId: String?) = queryByNodeId(nodeId)
    /**
     * start and resumeDownload only write isShow; they start no transfer.
     */
    fun start(info: PolyvDownloadInfo?, isShow: Int) = update(info, isShow)
    fun updateDownload(info: PolyvDownloadInfo?, isShow: Int) = update(info, isShow)
    fun resumeDownload(info: PolyvDownloadInfo?, isShow: Int) = update(info, isShow)
    fun updateShowState(info: PolyvDownloadInfo?, isShow: Int) = update(info, isShow)
    fun updateProgress(info: PolyvDownloadInfo?, percent: Long, total: Long) = update(info, percent, total)
    fun updateInfo(info: PolyvDownloadInfo?, percent: Long, total: Long) = update(info, percent, total)
    fun deleteInfo(info: PolyvDownloadInfo?) = delete(info)
    fun isDownloadable(nodeId: String?, vid: String?) = isDownloaded(nodeId, vid)
    fun isUrlDownloaded(nodeId: String?, vid: String?) = isDownloaded(nodeId, vid)
    /**
     * Each read runs a new query and builds new objects.
     */
    val allInfos: List<PolyvDownloadInfo> get() = getAll()
    val downloadList: List<PolyvDownloadInfo> get() = getAll()

    /**
     * The values follow the order of KEY: vid, node_id, bitrate, fileType, with the numbers passed
     * as text.
     */
    private fun keyArgs(info: PolyvDownloadInfo) =
        arrayOf(info.vid.orEmpty(), info.node_id.orEmpty(), info.bitrate.toString(), info.fileType.toString())

    /**
     * count(*) without grouping always returns exactly one row, so moveToFirst succeeds; use
     * closes the cursor.
     */
    private fun count(where: String, args: Array<String>): Int =
        readableDatabase.rawQuery("select count(*) from $TABLE where $where", args).use {
            if (it.moveToFirst()) it.getInt(0) else 0
        }

    private fun select(where: String?, vararg args: String): List<PolyvDownloadInfo> {
        // The where text comes only from this class, and values are bound as arguments. Ordering
        // by rowid lists rows in insertion order, with a replaced row counting as new.
        val sql = "select * from $TABLE" + (if (where == null) "" else " where $where") + " order by rowid"
        return readableDatabase.rawQuery(sql, args).use { cursor ->
            val list = ArrayList<PolyvDownloadInfo>()
            while (cursor.moveToNext()) list.add(read(cursor))
            list
        }
    }

    private fun read(c: Cursor): PolyvDownloadInfo {
        // getColumnIndexOrThrow throws on a missing column instead of reading index -1.
        fun s(name: String) = c.getString(c.getColumnIndexOrThrow(name))
        fun l(name: String) = c.getLong(c.getColumnIndexOrThrow(name))
        return PolyvDownloadInfo(
            s("courseName"), s("courseId"), s("courseImg"), s("node_id"), s("vid"),
            s("duration"), l("filesize"), l("bitrate").toInt(), s("title")
        ).apply {
            // These fields are set after construction because the constructor does not take them.
            fileType = l("fileType").toInt()
            percent = l("percent")
            total = l("total")
            taskId = l("taskId")
            isShow = l("isShow").toInt()
            courseType = l("courseType").toInt()
        }
    }

    companion object {
        private const val TABLE = "downloadlist"
        private const val KEY = "vid=? and node_id=? and bitrate=? and fileType=?"

        @Volatile
        private var instance: DownloadChecker? = null

        @JvmStatic
        fun getInstance(context: Context?): DownloadChecker = instance ?: synchronized(this) {
            // Only the application context is kept, so the helper can outlive screens. A null
            // context falls back to BaseApplication, and the context of any later call is ignored.
            instance ?: DownloadChecker((context ?: BaseApplication.getContext()).applicationContext)
                .also { instance = it }
        }

        @JvmStatic
        fun from(context: Context?): DownloadChecker = getInstance(context)
    }
}
