/*
 * Starts TongHuaActivity as an outgoing voice call to the user read back from the database. One
 * test checks the offline toast, the outgoing qihua_call row and the waiting text kept after a
 * peer-info event. The other feeds event 100105 twice, checks that the screen stays open, and
 * toggles mute through its drawable.
 */
package com.ixvivik.qihua.soft.meetingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A voice net call started from a contact (extra "user", no "video" extra). Nobody can
 * be reached here, so the engine answers "peer not online"; later events stand for the peer.
 */
@RunWith(RobolectricTestRunner.class)
public class NetCallTest {

    private QihuaJni jni;
    /**
     * Screen built in setUp, so the engine's answer to the call can already be pending when a test
     * starts.
     */
    private TongHuaActivity call;

    @Before
    public void setUp() {
        jni = TestSupport.signIn(1002, "李四");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Reads the contact from the app database instead of building a UserInfor, so the "user"
        // extra holds the stored record.
        UserInfor li = QIhuaAPP.getInstance().getDatabaseHelper().getUserById(1002);
        call = Robolectric.buildActivity(TongHuaActivity.class, new Intent().putExtra("user", li)).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void offlinePeerIsReportedAndTheCallIsRecorded() throws Exception {
        assertTrue(TestSupport.waitFor(() -> "对方不在线，呼叫失败".equals(TestSupport.toast())));
        // The failed call is still logged as outgoing (Outcall = 1) under the contact's number.
        assertEquals(1, TestSupport.count("select ID from qihua_call where calluser = '13900001002' and Outcall = 1"));

        // Peer information keeps the outgoing text ("waiting for the answer").
        jni.HanderRecvMsg(200308, 0, 1, "13900001002", "", "李四");
        final TextView cause = (TextView) call.findViewById(R.id.tonghua_layout_causeText);
        assertTrue(TestSupport.waitFor(() -> "等待对方接听...".equals(cause.getText().toString())));
    }

    @Test
    public void connectedCallMutesAndSurvivesASecondConnectEvent() throws Exception {
        // The same event is sent twice in a row; the screen must not finish.
        jni.HanderRecvMsg(100105, 0, 1, "", "", "");
        jni.HanderRecvMsg(100105, 0, 1, "", "", "");
        // The result is not checked; the wait only lets time pass before the isFinishing check.
        TestSupport.waitFor(() -> false);
        assertTrue(!call.isFinishing());

        ImageView mute = (ImageView) call.findViewById(R.id.tonghua_bohao_layout_muteImage);
        mute.performClick();
        // Mute state is read from the resource the image was created from: _sel while muted, _nor
        // after the second click.
        assertEquals(R.drawable.callphone_jy_sel, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.callphone_jy_nor, shadowOf(mute.getDrawable()).getCreatedFromResId());
    }
}
