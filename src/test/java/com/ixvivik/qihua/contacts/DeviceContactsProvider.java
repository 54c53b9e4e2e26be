/*
 * Answers contact queries from two fixed tables once install registers it under
 * ContactsContract.AUTHORITY, so the app's reads of the contacts and phone URIs land here. A
 * Contacts.CONTENT_URI query returns every person in order, and a Phone.CONTENT_URI query returns
 * the numbers whose contact id matches the selection text. Any other URI gets an empty cursor.
 * Writes store nothing: insert hands back a fixed id, and delete and update report zero rows.
 */
package com.ixvivik.qihua.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

/**
 * The phone's own address book for the tests: four people in sort-key order (as the system
 * provider returns them); one has no number and one has two.
 */
public class DeviceContactsProvider extends ContentProvider {

    /**
     * Each row is id, display name, has-phone flag and sort key; the second person has flag 0 and
     * no entry in NUMBERS.
     */
    private static final Object[][] PEOPLE = {
            {"3", "李娜", 1, "li na"}, {"4", "无号码", 0, "wu"}, {"2", "张伟", 1, "zhang wei"}, {"1", "赵敏", 1, "zhao min"}};
    /**
     * Pairs of contact id and number, with spaces and dashes kept as written; id "3" appears
     * twice, so that person has two numbers.
     */
    private static final String[][] NUMBERS = {
            {"1", "139 0000 1111"}, {"2", "139-2222-3333"}, {"3", "13944445555"}, {"3", "010-66667777"}};

    static void install() {
        Robolectric.buildContentProvider(DeviceContactsProvider.class).create(ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (uri.equals(Contacts.CONTENT_URI)) {
            // When the caller passes no projection, the four columns of PEOPLE are returned in
            // that order.
            String[] columns = projection != null ? projection
                    : new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.SORT_KEY_PRIMARY};
            MatrixCursor c = new MatrixCursor(columns);
            for (Object[] p : PEOPLE) {
                MatrixCursor.RowBuilder row = c.newRow();
                for (String col : columns) {
                    // Any requested column that is not the id, the name or the has-phone flag
                    // receives the sort key value.
                    row.add(col.equals(Contacts._ID) ? p[0] : col.equals(Contacts.DISPLAY_NAME) ? p[1]
                            : col.equals(Contacts.HAS_PHONE_NUMBER) ? p[2] : p[3]);
                }
            }
            return c;
        }
        if (uri.equals(Phone.CONTENT_URI)) {
            MatrixCursor c = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER});
            for (String[] n : NUMBERS) {
                // Only the exact text "contact_id=N" is matched, and selection args are ignored;
                // for example, "contact_id=3" yields the two rows for id 3, and "contact_id=4"
                // yields none.
                if (selection.equals(Phone.CONTACT_ID + "=" + n[0])) {
                    c.addRow(n);
                }
            }
            return c;
        }
        // Any other URI gets a cursor with no rows, using the caller's projection or a lone "_id"
        // column.
        return new MatrixCursor(projection != null ? projection : new String[] {"_id"});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every insert returns the given URI with id 100 appended, and the values are discarded.
        return ContentUris.withAppendedId(uri, 100);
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
