/*
 * Runs the app's launch housekeeping through a SerialTaskRunner. refreshContacts submits a task,
 * the runner's compute callback calls onLaunch, and its null result comes back through onResult.
 * Each launch logs in again when the native layer reports no session, closes notice screens,
 * clears stored notices unless the screen-locked preference is set, and resets notifications and
 * badge counts. The first launch, and the first launch after resetInitFlag, also reconciles the
 * fixed service contact in the system address book, rebuilds the local contact table from that
 * address book, and initialises the screen popups.
 */
package com.ixvivik.qihua.fragmentTab;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.contacts.names.SerialTaskRunner;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.ShortcutBadger;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.utils.AppIconNumUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedUtil;

/**
 * 应用启动时需要处理的各种事情统一放在这，如取消通知、同步通讯录等。
 */
public class CloudContactManager implements SerialTaskRunner.Callback {

    /**
     * Lazily created singleton, built on the first getInstance call.
     */
    private static CloudContactManager instance;
    /**
     * True until a launch runs initSystemState. resetInitFlag sets it back so the next launch
     * repeats the address-book work.
     */
    private boolean needsInit = true;

    private QihuaJni jni;
    private ApprovalDao session;

    private final NotificationManager notificationManager;

    /**
     * Queue for launch passes. This object is registered as its callback in the constructor, so
     * every submit ends in compute and onResult here.
     */
    private SerialTaskRunner nameLoader = new SerialTaskRunner();

    @Override
    public void onResult(Object result) {
        // onLaunch returns null, so this cast yields null and onNameChanged receives null.
        onNameChanged((Integer) result);
    }

    @Override
    public Object compute(Object name) {
        // The argument is the empty string from refreshContacts; onLaunch does not read it.
        return onLaunch(name);
    }

    private CloudContactManager() {

        jni = QihuaJni.getInstance(QIhuaAPP.getInstance());
        session = QIhuaAPP.getInstance().getDatabaseHelper();
        notificationManager = (NotificationManager) QIhuaAPP.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        nameLoader.setCallback(this);
    }

    public static synchronized CloudContactManager getInstance() {
        if (instance == null) {
            synchronized (CloudContactManager.class) {
                if (instance == null) {
                    instance = new CloudContactManager();
                }
            }
        }
        return instance;
    }

    /**
     * 提交一次启动处理（onLaunch）
     */
    public void refreshContacts() {
        // The submitted value carries no data; the submit only triggers one onLaunch pass.
        nameLoader.submit("");
    }

    /**
     * 重置初始化标志，下次onLaunch时会再次执行初始化。
     */
    public void resetInitFlag() {
        needsInit = true;
    }

    private void loginIfNeeded() {
        // An IsLogined result of 0 counts as logged out. The saved name and password are replayed
        // only when both are non-empty; otherwise nothing happens.
        if (jni.IsLogined() == 0)// 未登录，进入重新登录
        {
            String name = Save.getUserInforName(QIhuaAPP.getInstance());
            String account = Save.getUserInforPw(QIhuaAPP.getInstance());
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(account)) {
                QihuaJni.getInstance(QIhuaAPP.getInstance()).LoginToServer(name, account);
            }
        }
    }

    private void refreshWhenUnlocked() {
        // Notices are kept while the preference says the screen is locked. When the preference is
        // unset, it defaults to false and notices are cleared.
        if (!PreferenceHelper.getBoolean("isScreenLocked", false)) {
            session.clearNotices();
        }
    }

    private void clearNotifications() {
        // 清空通知
        notificationManager.cancelAll();
        // The icon number, the stored "notification" counter and the launcher badge are all reset
        // along with the notifications, so no stale count stays visible.
        AppIconNumUtils.hineNum(QIhuaAPP.getInstance());
        new SharedUtil(QIhuaAPP.getInstance()).saveIntValue("notification", 0);

        ShortcutBadger.applyCount(QIhuaAPP.getInstance(), 0);
    }

    public Integer onLaunch(Object name) {
        loginIfNeeded();

        // 关闭通知页面
        ScreenManager.getScreenManager().popAllScreenNoticeActivity();
        refreshWhenUnlocked();
        clearNotifications();

        // The flag is cleared before the work runs, so a later launch does not repeat it even if
        // initSystemState fails partway.
        if (needsInit) {
            needsInit = false;
            initSystemState();
        }
        return null;
    }

    public void onNameChanged(Integer id) {

    }

    private void initSystemState() {
        // The service contact is reconciled before the index is rebuilt, so the rebuilt table
        // already reflects any contact added or removed.
        ensureCloudContact();
        rebuildContactIndex();
        ScreenPopupManager.getInstance().init();
    }


    /**
     * Looks up the display name for the fixed number and queries the full contact list. It
     * reconciles only when both cursors exist and the address book has at least one contact. With
     * no name found, it deletes every raw contact with the service display name and adds a fresh
     * one. With a name found, it deletes all copies but one. Otherwise it just closes the cursors.
     * Exceptions are printed and swallowed.
     */
    public void ensureCloudContact() {
        try {
            String cloudNum = "4000000000";
            Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + cloudNum);
            ContentResolver resolver = QIhuaAPP.getInstance().getContentResolver();
            Cursor cursor = resolver.query(uri, new String[] { Data.DISPLAY_NAME }, null, null, null);
            String[] PHONES_PROJECTION = new String[] { Contacts._ID, Contacts.SORT_KEY_PRIMARY };
            Cursor ccursor = resolver.query(Contacts.CONTENT_URI, PHONES_PROJECTION, null, null,
                    Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
            // The contact-list cursor is used only for its row count.
            if (cursor != null && ccursor != null && ccursor.getCount() != 0) {
                if (ccursor != null) {
                    ccursor.close();
                }
                String contact = "";
                if (cursor.moveToFirst()) {
                    contact = cursor.getString(0);
                }
                cursor.close();
                if (TextUtils.isEmpty(contact)) {
                    // 没有查找到选项，进行删除多余和添加操作
                    removeCloudContacts(true);
                    MLog.i("aaa", "===多方通话服务===null=进行添加=");
                    addCloudContact();

                } else {
                    // 有多个选项进行删除操作
                    removeCloudContacts(false);
                }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (ccursor != null) {
                    ccursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With bremove true, deletes every raw contact named with the service display name; with
     * false, keeps the last one in cursor order. Example: 3 matches and false gives removei 2, so
     * positions 0 and 1 are deleted. No matches with false gives -1, and the loop does not run.
     */
    public void removeCloudContacts(boolean bremove) {
        // 得到ContentResolver对象
        ContentResolver cResolver = QIhuaAPP.getInstance().getContentResolver();
        String[] recodes = { "_id" };
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");

        Cursor cursor = cResolver.query(uri,
                recodes, "display_name=?", new String[] { "多方通话服务" }, null);
        if (cursor != null) {
            int removei = cursor.getCount();
            if (!bremove) {
                removei = removei - 1;
            }
            for (int i = 0; i < removei; i++) {
                cursor.moveToPosition(i);

                int recoid = cursor.getInt(0);
                // The raw contact row is deleted first, then every data row that points at its id.
                cResolver.delete(uri, "_id=?", new String[] { recoid + "" });
                cResolver.delete(Uri.parse("content://com.android.contacts/data"), "raw_contact_id=?", new String[] { recoid + "" });
            }
            cursor.close();
        }
    }

    /**
     * Inserts an empty raw contact, then attaches a name row and a mobile phone row to its id. A
     * null URI from the first insert is treated as missing contacts permission: only a toast is
     * shown and nothing else is inserted.
     */
    public void addCloudContact() {
        try {
            String cloudNum = "4000000000";

            ContentValues values = new ContentValues();
            Uri rawContactUri = QIhuaAPP.getInstance().getContentResolver().insert(RawContacts.CONTENT_URI, values);

            // check whether Permission denied.
            if (rawContactUri == null) {
                Toast.makeText(QIhuaAPP.getInstance(), "无通讯录权限，请开启", Toast.LENGTH_SHORT).show();
            } else {
                long rawContactsId = ContentUris.parseId(rawContactUri);

                // The same ContentValues is reused, so it is cleared before each data row to keep
                // earlier fields out of it.
                values.clear();
                values.put(StructuredName.RAW_CONTACT_ID, rawContactsId);
                values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);

                String displayName = "多方通话服务";
                values.put(StructuredName.GIVEN_NAME, displayName);
                QIhuaAPP.getInstance().getContentResolver().insert(Data.CONTENT_URI, values);

                values.clear();
                values.put(Phone.RAW_CONTACT_ID, rawContactsId);
                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, cloudNum);

                int PhoneType = Phone.TYPE_MOBILE;
                values.put(Phone.TYPE, PhoneType);
                QIhuaAPP.getInstance().getContentResolver().insert(Data.CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The local table is cleared before querying, so when the address book is empty or the query
     * fails, the table stays empty. A non-empty cursor is passed to loadContacts and is not closed
     * here.
     */
    private void rebuildContactIndex() {
        // 清空联系人表并插入系统通讯录
        try {
            session.clearContacts();
            ContentResolver resolver = QIhuaAPP.getInstance().getContentResolver();
            String[] PHONES_PROJECTION = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER,
                    Contacts.SORT_KEY_PRIMARY };
            Cursor cursor = resolver.query(Contacts.CONTENT_URI, PHONES_PROJECTION, null, null,
                    Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");

            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            session.loadContacts(QIhuaAPP.getInstance(), session, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
