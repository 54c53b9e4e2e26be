/*
 * Covers the reminder list RemindActivity and the two ways into it from the main screen, and
 * provides static helpers the other reminder tests share. setUpReminders() signs in, resets the
 * app-wide ScreenPopupManager and registers the three-second default voice with ShadowMediaPlayer.
 * tearDownReminders() clears received reminders, resets the popup again and then hands off to
 * TestSupport. page(), rows(), row() and rowView() find a RemindFragment's list by its type field
 * and read it through the wrapped adapter. setUp here seeds a meeting notice, two received
 * reminders and one sent reminder.
 */
package com.ixvivik.qihua.soft.remind;

import static com.ixvivik.qihua.TestSupport.count;
import static com.ixvivik.qihua.TestSupport.sql;
import static com.ixvivik.qihua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.menu.MenuItem2;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.view.DragGridView;
import com.ixvivik.qihua.view.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The reminder list (received / sent) from the app's start; open, delete, play. */
@RunWith(RobolectricTestRunner.class)
public class RemindListTest {

    @Before
    public void setUp() {
        setUpReminders();
        // a meeting notice with a reminder about it, a standalone reminder, and one I sent
        sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, URL, Senduser, RecvFlag)"
                + " values (7, 70, 2, 1, '季度会议', 'http://127.0.0.1/notice/detail.do?id=70', '13900001002', 1)");
        // Received reminder 1 is already seen and points at the meeting notice through NotifyId
        // 70. That is the notice's ServID; its ID is 7.
        sql("insert into qihua_recvremind (ID, Subject, RecvUsers, SendUser, SendName, CreateTime, RemindType, NotifyId,"
                + " NotifyMethod, StopTime, SeeFlag) values (1, '会议九点开始', '1001', '13900001002', '李四',"
                + " '2026-12-01 08:00:00', 3, 70, 1, '2030-01-01 09:00:00', 1)");
        // Received reminder 2 is unseen, standalone and has a voice file on the server, so it
        // heads the received page and shows the audio controls.
        sql("insert into qihua_recvremind (ID, Subject, RecvUsers, SendUser, SendName, CreateTime, RemindType, NotifyId,"
                + " NotifyMethod, audiofile, audioduration, StopTime, SeeFlag) values (2, '记得交周报', '1001', '13900001002',"
                + " '李四', '2026-12-01 07:00:00', 1, 0, 2, '/srv/files/weekly.mp3', 3, '', 0)");
        sql("insert into qihua_sendremind (ID, ServID, Subject, RecvUsers, SendUser, SendName, CreateTime, RemindType,"
                + " NotifyId, RemintTime, StopTime, sendfail) values (5, 5, '明早八点出发', '1002', '13800000001', '张三',"
                + " '2026-12-01 10:00:00', 1, 0, '0', '', 0)");
    }

    @After
    public void tearDown() {
        tearDownReminders();
    }

    /** Signs in; the app-wide reminder popup drops what an earlier test loaded. */
    static void setUpReminders() {
        TestSupport.signIn(1002, "李四");
        ScreenPopupManager.getInstance().init();
        // the bundled default voice (three seconds), as the player sees it
        String voice = RemindAudioHelper.getDefaultAudioPath();
        ShadowMediaPlayer.MediaInfo threeSeconds = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // The same three-second info is registered for both a plain path and a file Uri data
        // source, so the player finds it whichever form it is given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), threeSeconds);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(voice))), threeSeconds);
    }

    /** The reminder popup is app-wide: it must not carry this test's unseen reminders on. */
    static void tearDownReminders() {
        // Received rows are deleted before init() runs again, so the reset popup finds nothing
        // unseen left from this test.
        sql("delete from qihua_recvremind");
        ScreenPopupManager.getInstance().init();
        TestSupport.tearDown();
    }

    /** The list of the fragment with this type: 0 received (page 0), 1 sent (page 1). */
    static ListView page(RemindActivity activity, int type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RemindFragment && ((RemindFragment) f).type == type) {
                return (ListView) f.getView().findViewById(R.id.remind_list);
            }
        }
        throw new AssertionError("no page " + type);
    }

    /**
     * With header or footer views, ListView wraps the adapter in HeaderViewListAdapter. Unwrapping
     * it makes counts and indices cover data rows only.
     */
    static ListAdapter rowsAdapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int rows(ListView list) {
        return rowsAdapter(list).getCount();
    }

    static Object row(ListView list, int i) {
        return rowsAdapter(list).getItem(i);
    }

    static View rowView(ListView list, int i) {
        return rowsAdapter(list).getView(i, null, list);
    }

    private static InformationActivity mainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        // The main screen is built with loginFlag set.
        intent.putExtra("loginFlag", true);
        return Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
    }

    @Test
    public void appsTabIconOpensReminders() throws Exception {
        InformationActivity main = mainScreen();
        main.findViewById(R.id.tab_soft).performClick();
        DragGridView grid = (DragGridView) main.findViewById(R.id.dragGridView);
        // The apps grid fills after a delay. The test then clicks every item whose iconName is
        // "icon_tixing", with a null view.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() > 0));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuItem2) grid.getAdapter().getItem(i)).iconName.equals("icon_tixing")) {
                grid.performItemClick(null, i, i);
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RemindActivity.class.getName(), next.getComponent().getClassName());

        RemindActivity reminds = Robolectric.buildActivity(RemindActivity.class, next).setup().get();
        // The list opens on the received page.
        assertTrue(reminds.findViewById(R.id.remind_received).isSelected());
        ListView received = page(reminds, 0);
        assertEquals(2, rows(received));
        // unseen first
        assertEquals("记得交周报", ((Recvremind) row(received, 0)).Subject);
        View meeting = rowView(received, 1);
        // The meeting reminder names the notice it came from by that notice's subject.
        assertEquals("来自会议通知<季度会议>", ((TextView) meeting.findViewById(R.id.remind_from)).getText().toString());
        assertEquals("李四发来了一个提醒", ((TextView) meeting.findViewById(R.id.remind_senduser)).getText().toString());
        // A reminder without audiofile hides its audio controls.
        assertEquals(View.GONE, meeting.findViewById(R.id.remind_audio).getVisibility());

        reminds.findViewById(R.id.remind_sent).performClick();
        ListView sent = page(reminds, 1);
        assertEquals(1, rows(sent));
        assertEquals("张三发出了一个提醒",
                ((TextView) rowView(sent, 0).findViewById(R.id.remind_senduser)).getText().toString());
    }

    @Test
    public void messagesTabServiceRowOpensReminders() throws Exception {
        // A service row (isservice 1, servicetype 8) under the account 'remind' is the entry point
        // on the messages tab.
        sql("insert into qihua_messagenew (account, msgid, crtime, isservice, servicetype)"
                + " values ('remind', 2, '2026-12-01 07:00:00', 1, 8)");
        InformationActivity main = mainScreen();
        DragListView list = (DragListView) main.findViewById(R.id.listview);
        // The adapter may still be null right after setup, so the wait checks for it before
        // counting the one data row.
        assertTrue(waitFor(() -> list.getAdapter() != null && rows(list) == 1));
        // The first data row sits right after the header views.
        int pos = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RemindActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tappingANoticeReminderOpensTheNotice() {
        RemindActivity reminds = Robolectric.buildActivity(RemindActivity.class).setup().get();
        ListView received = page(reminds, 0);
        // Row 1 is reminder 1. Opening it resolves NotifyId 70 to the notice with ServID 70 and
        // hands that Notice to WebViewActivity under "data".
        rowView(received, 1).performClick();
        Intent next = shadowOf(reminds).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("季度会议", ((Notice) next.getSerializableExtra("data")).Subject);
        assertEquals("tongzhi", next.getStringExtra("titleType"));
        // the reminder counts as seen
        assertEquals(1, count("select ID from qihua_recvremind where ID = 1 and SeeFlag = 1"));
    }

    @Test
    public void longPressDeletesAReminder() {
        RemindActivity reminds = Robolectric.buildActivity(RemindActivity.class).setup().get();
        reminds.findViewById(R.id.remind_sent).performClick();
        ListView sent = page(reminds, 1);
        // A long press asks for confirmation. After it, the row leaves the sent page and stays in
        // the table with Deleted 1.
        rowView(sent, 0).performLongClick();
        TestSupport.confirmDialog();
        assertEquals(0, rows(sent));
        assertEquals(1, count("select ID from qihua_sendremind where ID = 5 and Deleted = 1"));
    }

    @Test
    public void downloadedVoicePlays() throws Exception {
        // the voice of reminder 2 was fetched before: it plays from the download folder
        File cached = new File(Constent.AUDIO_PATH + "weekly.mp3");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[512]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        RemindActivity reminds = Robolectric.buildActivity(RemindActivity.class).setup().get();
        ListView received = page(reminds, 0);
        // Row 0 is reminder 2, the only one with a voice.
        View voice = rowView(received, 0);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.remind_audio).getVisibility());
        voice.findViewById(R.id.sound_image).performClick();
        // one second into the three-second clip the row's bar shows a third
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The row view is rebuilt after idling so it shows the current progress. One second of
        // three gives about 33, checked within 30 to 40.
        ProgressBar bar = (ProgressBar) rowView(received, 0).findViewById(R.id.audio_progress);
        assertTrue("progress " + bar.getProgress(), bar.getProgress() >= 30 && bar.getProgress() <= 40);
    }

    @Test
    public void voiceStoppedRightAfterItsDownloadStaysStopped() throws Exception {
        // the voice of reminder 2 is on the file server and not fetched yet
        File onServer = new File(RuntimeEnvironment.getApplication().getFilesDir(), "standup.mp3");
        try (FileOutputStream out = new FileOutputStream(onServer)) {
            out.write(new byte[512]);
        }
        sql("update qihua_recvremind set audiofile = '" + onServer.getPath() + "' where ID = 2");
        File cached = new File(Constent.AUDIO_PATH + "standup.mp3");
        // Removing any cached copy forces the first tap to fetch the voice before playing it.
        cached.delete();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        RemindActivity reminds = Robolectric.buildActivity(RemindActivity.class).setup().get();
        ListView received = page(reminds, 0);
        rowView(received, 0).findViewById(R.id.sound_image).performClick();
        // Idling the main looper lets the fetch finish, which leaves the cached copy in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cached.exists());
        // stopped again before the fetched voice starts
        rowView(received, 0).findViewById(R.id.sound_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ProgressBar bar = (ProgressBar) rowView(received, 0).findViewById(R.id.audio_progress);
        // A full second later the bar is still 0, so the fetched voice never started.
        assertEquals(0, bar.getProgress());
    }
}
