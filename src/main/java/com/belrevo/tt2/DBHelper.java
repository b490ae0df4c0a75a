/*
 * Single SQLite helper for tt2.db with six tables: record, recordx, rfriend, msg, meet and fk.
 * Each insert, query and delete method first opens the writable database into the cached db field
 * if it is null, then inserts the given ContentValues, returns a cursor sorted by id descending so
 * the newest rows come first, or deletes rows. Returned cursors stay open and the caller must
 * close them. close, which del also calls, clears the cache so the next call reopens the database.
 */
package com.belrevo.tt2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "tt2.db";
    private static final String TBL_NAME = "record";
    private static final String TBL_NAMEX = "recordx";
    private static final String TBL_NAMERF = "rfriend";
    private static final String TBL_MSG = "msg";
    private static final String TBL_MEET = "meet";
    private static final String TBL_FK = "fk";
    /**
     * onUpgrade does nothing and onCreate only runs for a new file, so raising this keeps existing
     * tables as they are.
     */
    private static final int DB_VERSION = 2;

    /**
     * Shared by all methods; set by onCreate when the file is first made, otherwise on first use,
     * and nulled by close.
     */
    private SQLiteDatabase db;

    private static DBHelper instance = null;

    /**
     * Lazy singleton built from the first context passed; later contexts are ignored. The
     * constructor is also public, so other instances can exist beside it.
     */
    public static DBHelper getInstance(Context ctx) {
        if (instance == null)
            instance = new DBHelper(ctx);
        return instance;
    }

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeping this handle lets later calls use it without another getWritableDatabase call.
        this.db = db;

        // query(mph) filters record on type and queryflg on tcontent.
        db.execSQL("create table IF NOT EXISTS " + TBL_NAME + "(id integer primary key autoincrement,content text,tcontent text,time text,lg text,youselfname text,type text)");
        db.execSQL("create table IF NOT EXISTS " + TBL_NAMEX + "(id integer primary key autoincrement,content text,tcontent text," +
                "address text," + "flang text," + "tlang text)");
        db.execSQL("create table IF NOT EXISTS " + TBL_NAMERF + "(id integer primary key autoincrement,youself text,youselfname text)");
        db.execSQL("create table IF NOT EXISTS " + TBL_MSG + "(id integer primary key autoincrement,youself text,youselfname text,txt text,hlg text,type text)");
        db.execSQL("create table IF NOT EXISTS " + TBL_MEET + "(id integer primary key autoincrement,youself text,youselfname text,txt text,hlg text,groupname text,groupid text)");
        db.execSQL("create table IF NOT EXISTS " + TBL_FK + "(id integer primary key autoincrement,youself text,youselfname text,txt text,hlg text,type text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
    }

    public void insert(ContentValues insertValues) {
        if (db == null)
            db = getWritableDatabase();
        // insert returns the new row id, or -1 on failure; the result is dropped here.
        db.insert(TBL_NAME, null, insertValues);
    }

    public void insertx(ContentValues insertValues) {
        if (db == null)
            db = getWritableDatabase();
        db.insert(TBL_NAMEX, null, insertValues);
    }

    public void INSERT_friend(ContentValues insertValues) {
        if (db == null)
            db = getWritableDatabase();
        db.insert(TBL_NAMERF, null, insertValues);
    }

    public void INSERT_msg(ContentValues insertValues) {
        if (db == null)
            db = getWritableDatabase();
        db.insert(TBL_MSG, null, insertValues);
    }

    public void INSERT_fk(ContentValues insertValues) {
        if (db == null)
            db = getWritableDatabase();
        db.insert(TBL_FK, null, insertValues);
    }

    public void INSERT_meet(ContentValues insertValues) {
        if (db == null)
            db = getWritableDatabase();
        db.insert(TBL_MEET, null, insertValues);
    }

    public Cursor query(String mph) {
        if (db == null)
            db = getWritableDatabase();
        // mph is bound as an argument, not joined into the SQL text.
        Cursor cursor = db.query(TBL_NAME, null, "type=?",
                new String[]{mph}, null, null, "id desc", null);
        return cursor;
    }

    public Cursor query_friend() {
        if (db == null)
            db = getWritableDatabase();
        // rfriend, msg, fk and meet are each read in full, with no filter.
        Cursor cursor = db.query(TBL_NAMERF, null, null,
                null, null, null, "id desc", null);
        return cursor;
    }

    public Cursor query_msg() {
        if (db == null)
            db = getWritableDatabase();
        Cursor cursor = db.query(TBL_MSG, null, null,
                null, null, null, "id desc", null);
        return cursor;
    }

    public Cursor query_fk() {
        if (db == null)
            db = getWritableDatabase();
        Cursor cursor = db.query(TBL_FK, null, null,
                null, null, null, "id desc", null);
        return cursor;
    }

    public Cursor query_meet() {
        if (db == null)
            db = getWritableDatabase();
        Cursor cursor = db.query(TBL_MEET, null, null,
                null, null, null, "id desc", null);
        return cursor;
    }

    public Cursor queryflg(String txt) {
        if (db == null)
            db = getWritableDatabase();
        // Exact match on tcontent, newest first.
        Cursor cursor = db.query(TBL_NAME, null, "tcontent=?",
                new String[]{txt}, null, null, "id desc", null);
        return cursor;
    }

    public Cursor query() {
        if (db == null)
            db = getWritableDatabase();
        Cursor cursor = db.query(TBL_NAME, null, null,
                null, null, null, "id desc", null);
        return cursor;
    }

    public Cursor queryx() {
        if (db == null)
            db = getWritableDatabase();
        // recordx is read in full, newest first; no filtered query exists for it here.
        Cursor cursor = db.query(TBL_NAMEX, null, null,
                null, null, null, "id desc", null);
        return cursor;
    }

    public void del(int id) {
        if (db == null)
            db = getWritableDatabase();
        // The id is bound as text; an id with no row deletes nothing.
        db.delete(TBL_NAME, "id=?", new String[]{String.valueOf(id)});
        // Unlike the other methods, del closes the database, so the next call of any method opens
        // it again.
        this.close();
    }

    public void del_msg() {
        if (db == null)
            db = getWritableDatabase();
        // A null where clause deletes every row; the table itself remains.
        db.delete(TBL_MSG, null, null);
    }

    public void del_fk() {
        if (db == null)
            db = getWritableDatabase();
        db.delete(TBL_FK, null, null);
    }

    public void del_meet() {
        if (db == null)
            db = getWritableDatabase();
        db.delete(TBL_MEET, null, null);
    }

    @Override
    public void close() {
        if (db != null)
            db.close();
        // 关闭后置空，下次使用时重新打开
        db = null;
    }

}
