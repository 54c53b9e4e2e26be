/*
 * Keeps an Android SQLite index of document files in a single files table inside the contact_db
 * database. Callers replace its contents with deleteAll and insertAll, and read it back with
 * queryByType, which filters by a numeric category code. Each method opens the writable database,
 * does its work in a transaction and closes the database in its finally block, so no connection is
 * held between calls.
 */
package com.ixvivik.qihua.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvivik.qihua.enty.Document;

import java.util.ArrayList;
import java.util.List;

public class FileDbHelper extends SQLiteOpenHelper {

    public FileDbHelper(Context context) {
        // Schema version 2; opening a database stored under an older version runs onUpgrade.
        super(context, "contact_db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createFileTableSQL = "Create table files(fileName varchar(20),filePath varchar(20),fileType varchar(20),fileSize integer,lastmodified integer)";
        db.execSQL(createFileTableSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the contacts and numbers tables as well as files, but onCreate recreates only
        // files.
        db.execSQL("DROP TABLE IF EXISTS " + "contacts");
        db.execSQL("DROP TABLE IF EXISTS " + "numbers");
        db.execSQL("DROP TABLE IF EXISTS " + "files");
        onCreate(db);
    }

    /**
     * Returns false if any insert throws; the transaction is then never marked successful, so
     * endTransaction rolls back every row of this batch, not only the failing one.
     */
    public boolean insertAll(List<Document> docList) {
        boolean result = true;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction(); // 手动设置开始事务
            for (Document doc : docList) {
                db.execSQL("insert into files(fileName ,filePath,fileType,fileSize ,lastmodified ) values(?,?,?,?,?)",
                        new Object[]{doc.fileName, doc.filePath, doc.fileType, doc.fileSize, doc.lastmodified});
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.endTransaction(); // 处理完成
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.execSQL("delete from files");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends matches to the caller's list without clearing it first. Codes: 1 doc/docx, 2
     * ppt/pptx, 3 xls/xlsx, 4 pdf, 5 txt; any other value leaves the condition empty and returns
     * every row.
     */
    public void queryByType(ArrayList<Document> docList, int documentType) {
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            String condition = "";
            switch (documentType) {
                default:
                    break;
                case 1:
                    // Extensions are compared with = against the stored fileType, so they must
                    // match it exactly, case included.
                    condition = " where fileType =\"doc\" or fileType =\"docx\" ";
                    break;
                case 4:
                    condition = " where fileType =\"pdf\"";
                    break;
                case 2:
                    condition = " where fileType =\"ppt\" or fileType =\"pptx\" ";
                    break;
                case 3:
                    condition = " where fileType =\"xls\" or fileType =\"xlsx\" ";
                    break;
                case 5:
                    condition = " where fileType =\"txt\"";
                    break;
            }
            cursor = db.rawQuery("select * from files " + condition, null);
            while (cursor.moveToNext()) {
                Document doc = new Document();

                doc.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                doc.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                doc.fileType = cursor.getString(cursor.getColumnIndex("fileType"));
                // Size and modification time are stored in integer columns and read back as longs.
                doc.fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
                doc.lastmodified = cursor.getLong(cursor.getColumnIndex("lastmodified"));

                docList.add(doc);
            }
            // Marking success lets endTransaction commit; since this transaction only reads,
            // nothing would be rolled back either way.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (db != null) {
                try {
                    db.endTransaction(); // 处理完成
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
