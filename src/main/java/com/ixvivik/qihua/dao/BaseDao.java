/*
 * Maps SQL results from the native QihuaJni database layer onto plain Java objects by reflection.
 * Each helper runs one statement through DBExecSql, treats a zero handle as failure, reads what it
 * needs and then passes the handle to DBRelease. queryFirst and queryList share queryInto, which
 * resolves the requested column names to public fields once and then fills one new instance per
 * record, reading each cell by row and column position. Subclasses build the SELECT text from the
 * same name list they pass in, so column order and field order stay aligned.
 */
package com.ixvivik.qihua.dao;

import android.support.annotation.NonNull;

import com.ixvivik.qihua.jni.QihuaJni;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao {

    protected QihuaJni jni;

    protected BaseDao(QihuaJni jni) {
        this.jni = jni;
    }

    /**
     * Returns the record count of the result, or 0 when the statement yields no handle.
     */
    protected int count(String sql) {
        long q = jni.DBExecSql(sql);
        int count = 0;
        if (q != 0) {
            count = jni.DBGetRecordCount(q);
        }
        jni.DBRelease(q);
        return count;
    }

    protected boolean execute(String sql) {
        long q = jni.DBExecSql(sql);
        boolean success = q != 0;
        jni.DBRelease(q);
        return success;
    }

    /**
     * Reads at most the first row; returns null when nothing matched or the statement failed.
     */
    protected <T> T queryFirst(String sql, List<String> resultCols, Class<T> resCls) {
        List<T> res = queryInto(sql, resultCols, resCls, false, null);
        if (res != null && res.size() > 0) {
            return res.get(0);
        }
        return null;
    }

    protected <T> List<T> queryList(String sql, List<String> resultCols, Class<T> resCls) {
        return queryInto(sql, resultCols, resCls, true, null);
    }

    interface Callback<T> {
        void onItem(T item);
    }
    /**
     * Column j of the result is written to the j-th name in resultCols, so the SELECT must list
     * its columns in that same order.
     */
    @NonNull
    private <T> List<T> queryInto(String sql, List<String> resultCols, Class<T> resCls, boolean isList, Callback<T> callback) {
        List<T> items = new ArrayList<>();
        long q = jni.DBExecSql(sql);
        if (q == 0) {
            jni.DBRelease(q);
            return items;
        }

        ArrayList<ColumnInfo> fields = resolveColumns(resultCols, resCls);
        int fieldCount = fields.size();
        int count = jni.DBGetRecordCount(q);
        // For single-row lookups at most one instance is built; for example, a count of 7 becomes
        // 1.
        if (!isList && count > 0) {
            count = 1;
        }

        try {
            for (int i = 0; i < count; i++) {
                T t = resCls.newInstance();
                for (int j = 0; j < fieldCount; j++) {
                    ColumnInfo info = fields.get(j);
                    Field field = info.field;
                    field.setAccessible(true);
                    field.set(t, readValue(info.typeName, q, i, j));
                }
                if (callback != null) {
                    callback.onItem(t);
                }
                items.add(t);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        jni.DBRelease(q);
        return items;
    }

    /**
     * int and Integer fields are read with DBGetIntValue; every other field type, String included,
     * is read as a string.
     */
    private Object readValue(String typeName, long q, int i, int j) {
        return typeName.equals("int") ? jni.DBGetIntValue(q, i, j) :
                typeName.equals("java.lang.Integer") ? jni.DBGetIntValue(q, i, j) :
                        typeName.equals("java.lang.String") ? jni.DBGetStrValue(q, i, j) :
                                jni.DBGetStrValue(q, i, j);
    }

    private ArrayList<ColumnInfo> resolveColumns(List<String> resultCols, Class cls) {
        ArrayList<ColumnInfo> fields = new ArrayList<>();
        try {
            for (String col : resultCols) {
                ColumnInfo columnInfo = new ColumnInfo();
                // getField finds only public fields; a missing name ends the loop, leaving just
                // the columns resolved before it.
                Field field = cls.getField(col);
                String typeName = field.getType().getName();
                columnInfo.field = field;
                columnInfo.typeName = typeName;
                fields.add(columnInfo);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return fields;
    }

    /**
     * Example: [ID, Subject] builds ", ID , Subject ", and dropping the first character gives " ID
     * , Subject ".
     */
    protected String joinColumns(List<String> queryCols) {
        String cols = "";
        for (String col : queryCols) {
            cols += ", " + col + " ";
        }
        return cols.substring(1);
    }

    protected String joinColumnsWithAlias(List<String> queryCols, String alias) {
        String cols = "";
        for (String col : queryCols) {
            cols += ", " + alias + "." + col + " ";
        }
        return cols.substring(1);
    }

    private class ColumnInfo {
        private Field field;
        private String typeName;
    }
}
