/*
 * Starts the app through StartPageActivity, then checks that the native engine reports itself
 * initialised. Rows added through TestSupport must then be read back both by the DAO and by raw
 * engine queries. A raw query returns a handle that is released with DBRelease, and a failing
 * query returns 0 instead.
 */
package com.ixvivik.qihua.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.StartPageActivity;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.dao.ApprovalDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine behind QihuaJni: the start path loads it, and the DAO reads through it the rows
 * that were put into the selected database.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void startLoadsTheEngineAndTheDaoReadsItsRows() {
        Robolectric.buildActivity(StartPageActivity.class).setup();
        QihuaJni jni = QihuaJni.getInstance(null);
        assertEquals(true, QihuaJni.isJniInit());

        TestSupport.addUser(1001, "13800000001", "张三");
        ApprovalDao dao = QIhuaAPP.getInstance().getDatabaseHelper();
        assertEquals("张三", dao.getUserByAccount("13800000001").Name);
        assertNull(dao.getUserByAccount("13900000009"));

        // A query with no matching row still yields a nonzero handle: its record count is 0 and
        // reading cell 0,0 gives an empty string.
        long rows = jni.JNIDBExecSql("select UserID from qihua_userinfo where Account = '13900000009'");
        assertNotEquals(0L, rows);
        assertEquals(0, jni.DBGetRecordCount(rows));
        assertEquals("", jni.DBGetStrValue(rows, 0, 0));
        jni.DBRelease(rows);
        // An invalid statement yields a 0 handle, so there is nothing to release.
        assertEquals(0L, jni.JNIDBExecSql("select nothing from no_such_table"));
        // CountItem counts the comma-separated items, three for this input.
        assertEquals(3, jni.CountItem("4,5,6"));
    }
}
