/*
 * Tests how incoming and outgoing calls are handled. setUp logs in user 1001, adds colleague 1002
 * with CALLER as mobile number to qihua_userinfo, grants the phone permissions and clears the
 * state PhoneStatReceiver keeps in statics. Incoming calls are simulated by sending the
 * phone-state broadcast and then setting the shadow telephony state. PhoneStatReceiver shows a
 * caller card and queues MyIntentService jobs, which the tests collect with startedCallServices
 * and run by hand. Two content providers serve the phone's call log and address book; count
 * queries the app's engine database to check rows written to qihua_call.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyIntentService;
import com.ixvivik.qihua.service.PhoneStatReceiver;
import com.ixvivik.qihua.utils.Save;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A colleague's call shows the caller card and is written into the call list; an outgoing call
 * copies the phone's call-log status into qihua_call.
 */
@RunWith(RobolectricTestRunner.class)
public class CallHandlingTest {

    private static final String CALLER = "13800000002";
    private final Application app = RuntimeEnvironment.getApplication();
    private QihuaJni jni;

    /** The phone's call log: one outgoing call to CALLER. */
    public static class PhoneCallLog extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                    CallLog.Calls.TYPE, CallLog.Calls.DURATION});
            if (CALLER.equals(args[0])) {
                c.addRow(new Object[] {CALLER, System.currentTimeMillis(), CallLog.Calls.OUTGOING_TYPE, 42});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's address book: empty; keeps what the app adds. */
    public static class PhoneContacts extends PhoneCallLog {
        /**
         * Static, so values inserted through any provider instance end up here; the test clears
         * the list before use.
         */
        static final List<ContentValues> added = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns no rows under the caller's own projection, so every lookup of the caller in
            // the address book comes back empty.
            return new MatrixCursor(projection);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            added.add(values);
            // The row id is the list size after the add: the first insert returns the URI with /1
            // appended, the second with /2.
            return ContentUris.withAppendedId(uri, added.size());
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.appInFront();
        TestSupport.addUser(1001, "13800000001", "张三");
        jni = QihuaJni.getInstance(null);
        jni.LoginToServer("13800000001", "secret1");
        // The statement handle is released as soon as the insert has run.
        jni.DBRelease(jni.JNIDBExecSql("insert into qihua_userinfo (UserID, CompID, Account, Mobile, Name, Position)"
                + " values (1002, 0, '" + CALLER + "', '" + CALLER + "', '李四', '经理')"));
        Save.PutUserInfor(app, "13800000001", "secret1", "", 1001, "13800000001");
        // Phone-state and call-log permissions are granted up front, so the receiver and the jobs
        // do not stop at a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        // the receiver keeps its listener and card for the process: start each test without them
        for (String name : new String[] {"sListener", "toastView"}) {
            Field f = PhoneStatReceiver.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // toastShowing is public, so it is reset directly instead of through reflection.
        PhoneStatReceiver.toastShowing = false;
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Drains the whole started-service queue and keeps only the MyIntentService jobs, in the order
     * they were started.
     */
    private List<Intent> startedCallServices() {
        List<Intent> list = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(MyIntentService.class.getName())) {
                list.add(i);
            }
        }
        return list;
    }

    private int count(String sql) {
        long h = jni.JNIDBExecSql(sql);
        // A zero handle counts as no rows; either way the handle is passed to DBRelease.
        int n = h == 0 ? 0 : jni.DBGetRecordCount(h);
        jni.DBRelease(h);
        return n;
    }

    @Test
    public void colleagueCallShowsCardAndIsWritten() {
        // The receiver must be enabled in the manifest for the phone-state broadcast to reach it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, PhoneStatReceiver.class)));
        // The broadcast is sent and the looper idled before the call state is set, so the receiver
        // has run once when the ringing state arrives.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, CALLER);

        assertTrue(PhoneStatReceiver.toastShowing);
        assertNotNull(PhoneStatReceiver.toastView.getParent());
        assertEquals(CALLER, ((TextView) PhoneStatReceiver.toastView.findViewById(R.id.phone_num)).getText().toString());
        // The second line of the card starts with the colleague's name, two spaces, then his
        // position, both taken from the qihua_userinfo row added in setUp.
        assertTrue(((TextView) PhoneStatReceiver.toastView.findViewById(R.id.post_textView)).getText().toString().startsWith("李四  经理"));

        List<Intent> jobs = startedCallServices();
        // A known caller queues two jobs: one that saves the caller to the address book and one
        // that writes the call row.
        assertEquals(2, jobs.size());
        // with "no-read contact" on, the caller is added to the phone's address book
        Save.PutNoReadContactState(app, true);
        PhoneContacts.added.clear();
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        Intent save = jobs.stream().filter(j -> j.getAction().equals("com.ixvivik.qihua.service.MyIntentService2"))
                .findFirst().get();
        // The contacts provider is created before the job runs, so the job's inserts land in
        // PhoneContacts.added.
        Robolectric.buildIntentService(MyIntentService.class, save).create().handleIntent();
        assertTrue(PhoneContacts.added.stream().anyMatch(v -> "李四".equals(v.getAsString(StructuredName.DISPLAY_NAME))));
        assertTrue(PhoneContacts.added.stream().anyMatch(v -> CALLER.equals(v.getAsString(Phone.NUMBER))));
        Intent write = jobs.stream().filter(j -> j.getAction().equals("com.ixvivik.qihua.service.MyIntentService3"))
                .findFirst().get();
        Robolectric.buildIntentService(MyIntentService.class, write).create().handleIntent();
        // Exactly one row must match the caller's account, name and number.
        assertEquals(1, count("select ID from qihua_call where calluser = '" + CALLER + "' and callname = '李四'"
                + " and callnumber = '" + CALLER + "'"));

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, CALLER);
        // Going back to idle hides the card.
        assertFalse(PhoneStatReceiver.toastShowing);
    }

    @Test
    public void unknownCallerGetsNoCard() {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13999999999");
        assertFalse(PhoneStatReceiver.toastShowing);
        List<Intent> jobs = startedCallServices();
        // An unknown number queues one job, and running it writes nothing into qihua_call.
        assertEquals(1, jobs.size());
        Robolectric.buildIntentService(MyIntentService.class, jobs.get(0)).create().handleIntent();
        assertEquals(0, count("select ID from qihua_call"));
    }

    @Test
    public void outgoingCallCopiesCallLogStatus() {
        // A call row for CALLER exists before the outgoing call, so the job has a row to copy the
        // status into.
        jni.WriteCall(CALLER, "李四", CALLER);
        Robolectric.buildContentProvider(PhoneCallLog.class).create(CallLog.AUTHORITY);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, CALLER));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent copy = startedCallServices().get(0);
        assertEquals("com.ixvivik.qihua.service.MyIntentService1", copy.getAction());
        // The job carries the dialled number as its "data" extra.
        assertEquals(CALLER, copy.getStringExtra("data"));
        Robolectric.buildIntentService(MyIntentService.class, copy).create().handleIntent();
        Call call = QIhuaAPP.getInstance().getDatabaseHelper().getCallByNumber(CALLER);
        // The status is copied from the provider's TYPE column, so it equals OUTGOING_TYPE.
        assertEquals(CallLog.Calls.OUTGOING_TYPE, call.status);
    }
}
