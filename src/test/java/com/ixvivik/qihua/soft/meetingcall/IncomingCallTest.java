/*
 * Simulates an incoming call by feeding event 100101 into the signed-in QihuaJni and follows the
 * call screen it starts. The incoming helper checks that the intent was started from the
 * application and carries the dialog id, then builds TongHuaActivity from that intent. The voice
 * test answers the call, waits for the timer and toggles the speaker before hanging up. The video
 * test checks the video-specific text and button, then rejects the call.
 */
package com.ixvivik.qihua.soft.meetingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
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
 * An incoming net call (event 100101, played here for the far end) opens the call
 * screen; it is answered (call timer, speaker) and hung up, or rejected.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /**
     * Engine returned by signIn; the tests push events into it to play the far end.
     */
    private QihuaJni jni;

    @Before
    public void setUp() {
        jni = TestSupport.signIn(1002, "李四");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private TongHuaActivity incoming(String video) throws Exception {
        // The third argument, 7, comes back as the "dialog_id" extra. The fifth argument is the
        // video flag: "0" selects voice and "1" selects video in the tests below.
        jni.HanderRecvMsg(100101, 0, 7, "13900001002_m", video, "");
        assertTrue(TestSupport.waitFor(
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        // The screen is started from the application context, not from an activity, so the intent
        // is read from the application's shadow.
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TongHuaActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(7, ring.getIntExtra("dialog_id", -1));
        return Robolectric.buildActivity(TongHuaActivity.class, ring).setup().get();
    }

    @Test
    public void voiceCallIsAnsweredTimedAndHungUp() throws Exception {
        final TongHuaActivity call = incoming("0");
        final TextView cause = (TextView) call.findViewById(R.id.tonghua_layout_causeText);
        assertEquals("语音来电中...", cause.getText().toString());
        assertEquals("李四", ((TextView) call.findViewById(R.id.tonghua_layout_nameText)).getText().toString());

        TestSupport.tap(call, "语音接听");
        // "00:01" shows that the call timer has ticked once after answering.
        assertTrue(TestSupport.waitFor(() -> "00:01".equals(cause.getText().toString())));
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        // Answering turns the speaker on; the HF button turns it off, and the audio mode stays
        // MODE_IN_CALL.
        assertTrue(audio.isSpeakerphoneOn());
        call.findViewById(R.id.tonghua_bohao_layout_HFImage).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

        TestSupport.tap(call, "挂断");
        // Hanging up an answered call is waited for, while the rejected video call below is
        // expected to finish at once.
        assertTrue(TestSupport.waitFor(call::isFinishing));
    }

    @Test
    public void videoCallIsRejected() throws Exception {
        TongHuaActivity call = incoming("1");
        assertEquals("视频来电中...", ((TextView) call.findViewById(R.id.tonghua_layout_causeText)).getText().toString());
        assertEquals(View.VISIBLE, call.findViewById(R.id.tonghua_layout_VideoBtn).getVisibility());
        TestSupport.tap(call, "挂断");
        // Rejecting must finish the screen at once, with no wait, and show the hang-up toast.
        assertTrue(call.isFinishing());
        assertEquals("挂断电话", TestSupport.toast());
    }
}
