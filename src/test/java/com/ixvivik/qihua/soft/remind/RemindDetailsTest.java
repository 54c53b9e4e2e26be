/*
 * Checks the details screen of a sent reminder reached from the sent page of the list. setUp seeds
 * sent reminder 5, addressed to users 1001 and 1002 with a server voice path, plus one detail row
 * with method 2. openDetails() taps that row and builds RemindDetailsActivity from the Intent,
 * which carries the Sendremind as the serializable extra "send". One test reads the text, receiver
 * names, count and time list, and follows the receiver box to the people list. The other places
 * the voice in the download folder and drives playback by advancing the main looper.
 */
package com.ixvivik.qihua.soft.remind;

import static com.ixvivik.qihua.TestSupport.sql;
import static com.ixvivik.qihua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.Constent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** A sent reminder's details: text, receivers, times and voice. */
@RunWith(RobolectricTestRunner.class)
public class RemindDetailsTest {

    @Before
    public void setUp() {
        RemindListTest.setUpReminders();
        sql("insert into qihua_sendremind (ID, ServID, Subject, RecvUsers, SendUser, SendName, CreateTime, RemindType,"
                + " NotifyId, RemintTime, StopTime, audiofile, audioduration, sendfail) values (5, 5, '明早八点出发',"
                + " '1001,1002', '13800000001', '张三', '2026-12-01 10:00:00', 1, 0, '2026-12-02 08:00:00', '',"
                + " '/srv/files/trip.mp3', 3, 0)");
        // written by the engine when the reminder was sent
        sql("insert into qihua_reminddetail (ID, ServID, starttime, sendtime, method, endflag, member, membercount)"
                + " values (5, 5, '2026-12-02 08:00:00', '', 2, 0, '1001,1002', 2)");
    }

    @After
    public void tearDown() {
        RemindListTest.tearDownReminders();
    }

    /** From the sent page of the reminder list, as the user opens it. */
    private RemindDetailsActivity openDetails() throws Exception {
        RemindActivity reminds = Robolectric.buildActivity(RemindActivity.class).setup().get();
        // The sent page is selected first; page() then finds its list by the fragment's type 1.
        reminds.findViewById(R.id.remind_sent).performClick();
        ListView sent = RemindListTest.page(reminds, 1);
        // rowView reads through the wrapped adapter, so index 0 is the first reminder even if the
        // list has header views.
        RemindListTest.rowView(sent, 0).performClick();
        Intent next = shadowOf(reminds).getNextStartedActivity();
        assertEquals(RemindDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, ((Sendremind) next.getSerializableExtra("send")).ID);
        return Robolectric.buildActivity(RemindDetailsActivity.class, next).setup().get();
    }

    @Test
    public void showsTextReceiversAndTimes() throws Exception {
        RemindDetailsActivity details = openDetails();
        assertEquals("明早八点出发", ((TextView) details.findViewById(R.id.tv_remind_content)).getText().toString());
        // Receiver names follow the order of RecvUsers, '1001,1002', joined with a comma.
        assertEquals("接收人：张三,李四", ((TextView) details.findViewById(R.id.recive_name)).getText().toString());
        assertEquals("2人", ((TextView) details.findViewById(R.id.recive_num)).getText().toString());

        ListView times = (ListView) details.findViewById(R.id.remind_type);
        // The time list fills after a delay, so the test waits for its single row.
        assertTrue(waitFor(() -> times.getAdapter().getCount() == 1));
        android.view.View time = times.getAdapter().getView(0, null, times);
        assertEquals("2026-12-02 08:00:00", ((TextView) time.findViewById(R.id.tvTime)).getText().toString());
        // The detail row's method 2 is shown as 电话提醒.
        assertEquals("电话提醒", ((TextView) time.findViewById(R.id.tvType)).getText().toString());

        details.findViewById(R.id.revicer_box).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(SendScopePeopleListActivity.class.getName(), next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<UserInfor> users = (ArrayList<UserInfor>) next.getSerializableExtra("data");
        assertEquals(2, users.size());
        assertEquals("李四", users.get(1).Name);
    }

    @Test
    public void downloadedVoicePlays() throws Exception {
        // The cached file is named after the last segment of the seeded audiofile path, so the
        // voice is found as already downloaded.
        File cached = new File(Constent.AUDIO_PATH + "trip.mp3");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[512]);
        }
        // Registering a 3000 ms length lets ShadowMediaPlayer play the cached file and report its
        // progress.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        RemindDetailsActivity details = openDetails();
        details.findViewById(R.id.audio_image).performClick();
        // After 1500 of 3000 ms the bar should show about half. The 45 to 55 window allows for the
        // timing of progress updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        int progress = ((ProgressBar) details.findViewById(R.id.audio_progress)).getProgress();
        assertTrue("progress " + progress, progress >= 45 && progress <= 55);
        // a second tap stops it
        details.findViewById(R.id.audio_image).performClick();
        // A second tap stops playback, and the bar returns to 0.
        assertEquals(0, ((ProgressBar) details.findViewById(R.id.audio_progress)).getProgress());
    }
}
