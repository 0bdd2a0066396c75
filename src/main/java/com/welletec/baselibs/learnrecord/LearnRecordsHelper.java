/*
 * Keeps learning records in a local SQLite table behind one shared helper obtained with
 * getInstance. Every write (insert, batch insert, update and delete) is queued on a static
 * single-thread executor, so writes run one at a time, in submission order, off the caller's
 * thread. Reads (recordExists and queryAll) run synchronously on the caller's thread and see only
 * writes the executor has already finished. Rows are identified by user, node, start time, speed,
 * way and node type; endTime and study_long_second are the only columns changed after insertion.
 */
package com.welletec.baselibs.learnrecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welletec.baselibs.bean.LearnRecordsInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LearnRecordsHelper extends SQLiteOpenHelper {

    private static final String TAG = "PolyvLeanRecordsSQLiteHelper";

    private static LearnRecordsHelper instance;
    private static final String DATABASE_NAME = "leanrecordslist.db";
    private static final String TABLE_NAME = "leanrecordslist";
    private static final int DATABASE_VERSION = 8;

    /**
     * Static, so the queue of pending writes is shared by every helper, including one built after
     * reset.
     */
    private static final Executor writeExecutor = Executors.newSingleThreadExecutor();

    private LearnRecordsHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
        super(context,name, factory, version);
    }

    /**
     * Maps each field to its column; only insertAll uses it, because insertWithOnConflict takes
     * ContentValues rather than bound arguments.
     */
    private ContentValues toContentValues(LearnRecordsInfo learnRecordsInfo) {
        ContentValues values = new ContentValues();
        values.put("userId", learnRecordsInfo.getUserId());
        values.put("nodeId", learnRecordsInfo.getNodeId());
        values.put("startTime", learnRecordsInfo.getStartTime());
        values.put("endTime", learnRecordsInfo.getEndTime());
        values.put("study_long_second", learnRecordsInfo.getStudy_long_second());
        values.put("speed", learnRecordsInfo.getSpeed());
        values.put("study_way", learnRecordsInfo.getStudy_way());
        values.put("nodeType", learnRecordsInfo.getNodeType());
        return values;
    }

    /**
     * 插入单条记录
     */
    synchronized public void insertRecord(final LearnRecordsInfo info) {
        // This check runs on the caller's thread and opens the database there. A row that is
        // queued but not yet written is not seen here, but the insert or ignore below still skips
        // it against the primary key.
        if (recordExists(info)) {
            return;
        }
        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LearnRecordsHelper.this.getWritableDatabase().execSQL(
                        "insert or ignore into " + TABLE_NAME
                                + "(userId,nodeId,startTime,endTime,study_long_second,speed,study_way,nodeType) values(?,?,?,?,?,?,?,?)",
                        new Object[]{info.getUserId(), info.getNodeId(), info.getStartTime(), info.getEndTime(), info.getStudy_long_second(), info.getSpeed(),
                                info.getStudy_way(), info.getNodeType()});
            }
        });

    }

    /**
     * 查询记录是否存在
     */
    public boolean recordExists(final LearnRecordsInfo learnRecordsInfo) {
        Cursor cursor = null;
        SQLiteDatabase database = getWritableDatabase();
        try {
            // Every argument is bound as text built by concatenation: speed 1.5f becomes "1.5" and
            // study_way 1 becomes "1".
            cursor = database.rawQuery("select userId,nodeId,startTime,speed,study_way,nodeType from " + TABLE_NAME +
                            " where userId=? and nodeId=? and startTime=? and speed =? and study_way=? and nodeType=?",
                    new String[]{learnRecordsInfo.getUserId(), learnRecordsInfo.getNodeId(), learnRecordsInfo.getStartTime(), ""+learnRecordsInfo.getSpeed(),
                            ""+learnRecordsInfo.getStudy_way(),""+learnRecordsInfo.getNodeType()});
            // The where clause covers the whole primary key, so at most one row can match: a count
            // of 1 means present and 0 means absent.
            return cursor.getCount() == 1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The six-column primary key is what lets insert or ignore and CONFLICT_IGNORE drop
        // duplicates; endTime and study_long_second sit outside it, which is why updateRecord can
        // change them without touching the key.
        database.execSQL("create table if not exists " + TABLE_NAME
                + "(userId varchar(20),nodeId varchar(20),startTime varchar(20),endTime varchar(20),"
                +"speed float,study_long_second int default 0,study_way int,nodeType int ,primary key (userId,nodeId, startTime,speed,study_way,nodeType))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any upgrade from an older version discards all stored records and recreates the empty
        // table.
        database.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(database);
    }

    public static LearnRecordsHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LearnRecordsHelper.class) {
                if (instance == null) {
                    // Stores the application context, so the singleton keeps no reference to the
                    // passed Activity or Service. The second null check inside the lock stops two
                    // threads from each building a helper.
                    instance = new LearnRecordsHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
                }
            }
        }
        return instance;
    }

    public void reset() {
        try {
            if (instance != null) {
                // Acts on the static instance, not on this: it deletes every row, closes the
                // helper and clears the singleton so the next getInstance opens a new one. Any
                // exception is swallowed.
                if (instance.getDatabaseName().equals(DATABASE_NAME)) {
                    instance.getWritableDatabase().delete(TABLE_NAME, null, null);
                }
                instance.close();
                instance = null;
            }
        } catch (Exception e) {
            // ignored
        }
    }

    synchronized public void insertAll(final List<LearnRecordsInfo> vos) {
        // The whole list is written in one transaction on the executor. If any insert throws,
        // setTransactionSuccessful is skipped, so endTransaction rolls back every row of the
        // batch.
        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = LearnRecordsHelper.this.getWritableDatabase();
                    db.beginTransaction();
                    for (LearnRecordsInfo vo : vos) {
                        // Rows whose key already exists are skipped, not replaced, so a batch
                        // never overwrites a stored endTime or study_long_second.
                        db.insertWithOnConflict(TABLE_NAME, null, toContentValues(vo), SQLiteDatabase.CONFLICT_IGNORE);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null)
                        db.endTransaction();
                }
            }
        });
    }

    /**
     * Matches on the full primary key, so it removes at most one row and does nothing when none
     * matches.
     */
    public void deleteRecord(final LearnRecordsInfo info) {
        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LearnRecordsHelper.this.getWritableDatabase().execSQL(
                        "delete from " + TABLE_NAME + " where userId=? and nodeId=? and startTime=? and speed =? and study_way=? and nodeType=?",
                        new Object[]{info.getUserId(), info.getNodeId(), info.getStartTime(), info.getSpeed(), info.getStudy_way(),info.getNodeType()});
            }
        });
    }

    /**
     * Only endTime and study_long_second change, and info supplies the key. Because the executor
     * runs tasks in order, an update queued after insertRecord for the same key applies after that
     * insert.
     */
    public void updateRecord(final LearnRecordsInfo info,final String endTime,  final int studySecond) {
        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LearnRecordsHelper.this.getWritableDatabase().execSQL(
                        "update " + TABLE_NAME + " set "+ "endTime=?,study_long_second=? where userId=? and nodeId=? and startTime=? and speed =? and study_way=? and nodeType=?",
                        new Object[]{endTime ,studySecond, info.getUserId(),info.getNodeId(),info.getStartTime(), info.getSpeed(), info.getStudy_way(),info.getNodeType()});
            }
        });
    }

    /**
     * Returns the records of every user in the order the cursor yields them, since the query has
     * no where or order by clause; an empty table gives an empty list.
     */
    public LinkedList<LearnRecordsInfo> queryAll() {
        LinkedList<LearnRecordsInfo> records = new LinkedList<>();
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from " + TABLE_NAME, null);
            while (cursor.moveToNext()) {
                String userId = cursor.getString(cursor.getColumnIndex("userId"));
                String nodeId = cursor.getString(cursor.getColumnIndex("nodeId"));
                String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
                String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
                int studyLongSecond = cursor.getInt(cursor.getColumnIndex("study_long_second"));
                float speed = cursor.getFloat(cursor.getColumnIndex("speed"));
                int studyWay = cursor.getInt(cursor.getColumnIndex("study_way"));
                int nodeType = cursor.getInt(cursor.getColumnIndex("nodeType"));
                LearnRecordsInfo vo = new LearnRecordsInfo(userId, nodeId, startTime, endTime, studyLongSecond, speed, studyWay, nodeType);
                records.addLast(vo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }
}
