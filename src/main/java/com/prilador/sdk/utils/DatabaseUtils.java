/*
 * Stores download records in a private SQLite table and reads them back by row id. insertRecord
 * writes every Record field and returns the new row id, the id that DownloadService later passes
 * to getRecord. Both methods are static synchronized, so they lock on the class and never overlap,
 * and each call opens a fresh helper and closes the database before returning.
 */
package com.prilador.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 后台下载任务记录的数据库
 */
public class DatabaseUtils {
    private static final String TABLE = "record";

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Uses the application context so the helper holds no Activity; onCreate runs only
            // when the database file is first created, with the version fixed at 1.
            super(context.getApplicationContext(), "prilador_sdk.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, pkgName TEXT,"
                    + " cname TEXT, iaction INTEGER, downsucc TEXT, installsucc TEXT, appactive TEXT, apkmd5 TEXT,"
                    + " sin INTEGER, rpt INTEGER, appname TEXT, appicon TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * 插入记录
     *
     * @return 数据库记录ID
     */
    public static synchronized long insertRecord(Context context, Record record) {
        ContentValues values = new ContentValues();
        values.put("url", record.getUrl());
        values.put("pkgName", record.getPkgName());
        values.put("cname", record.getCname());
        values.put("iaction", record.getIaction());
        values.put("downsucc", record.getDownsucc());
        values.put("installsucc", record.getInstallsucc());
        values.put("appactive", record.getAppactive());
        values.put("apkmd5", record.getApkmd5());
        values.put("sin", record.getSin());
        values.put("rpt", record.getRpt());
        values.put("appname", record.getAppname());
        values.put("appicon", record.getAppicon());
        SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
        try {
            // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
            // inserted.
            return db.insert(TABLE, null, values);
        } finally {
            db.close();
        }
    }

    /**
     * 按ID读取记录中下载所需的字段（url、apkmd5、downsucc），没有时返回null
     */
    public static synchronized Record getRecord(Context context, long id) {
        SQLiteDatabase db = new DbHelper(context).getReadableDatabase();
        Cursor c = db.query(TABLE, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            // No matching row, including id -1, returns null; the finally block still closes the
            // cursor and the database.
            if (!c.moveToFirst()) {
                return null;
            }
            // Only url, downsucc and apkmd5 are read; the other Record fields keep their defaults,
            // null or 0.
            Record record = new Record();
            record.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
            record.setDownsucc(c.getString(c.getColumnIndexOrThrow("downsucc")));
            record.setApkmd5(c.getString(c.getColumnIndexOrThrow("apkmd5")));
            return record;
        } finally {
            c.close();
            db.close();
        }
    }
}
