/*
 * Tests the call-details activity built for user 1002 after setUp signs in as that user and grants
 * RECORD_AUDIO on the shadow application. The test switches the pager between the call record tab
 * and the contact tab by tapping their titles. It reads the phone and email on the contact tab and
 * checks the activities started by the net call and message buttons.
 */
package com.ixvivik.qihua.soft.meetingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.soft.callrecord.CallPhoneDetailsActivity;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call-details page's contact tab (InforFragment): numbers, net call, chat. */
@RunWith(RobolectricTestRunner.class)
public class CallDetailsInfoTest {

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void contactTabShowsNumbersAndCallsOrChats() {
        // The email is set before loading the user, so the UserInfor passed to the activity
        // already carries it.
        TestSupport.sql("update qihua_userinfo set SeeFlag = 1, Email = 'li@example.com' where UserID = 1002");
        UserInfor li = QIhuaAPP.getInstance().getDatabaseHelper().getUserById(1002);
        // setup() runs the activity through create, start and resume; it receives the account and
        // the serializable user as extras.
        CallPhoneDetailsActivity page = Robolectric.buildActivity(CallPhoneDetailsActivity.class,
                new Intent().putExtra("calluser", li.Account).putExtra("user", li)).setup().get();
        assertEquals("李四", ((TextView) page.findViewById(R.id.callphoneDetails_layout_nameText)).getText().toString());

        ViewPager pager = page.findViewById(R.id.callphoneDetails_layout_viewPage);
        // The 详细资料 title moves the pager to page 1, and 通话记录 later moves it back to page 0.
        TestSupport.tap(page, "详细资料");
        assertEquals(1, pager.getCurrentItem());
        assertEquals("13900001002", ((TextView) page.findViewById(R.id.info_fragment_txtWorkPhone0)).getText().toString());
        assertEquals("li@example.com", ((TextView) page.findViewById(R.id.info_fragment_txtWorkEmail)).getText().toString());

        TestSupport.tap(page, "网络电话");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(TongHuaActivity.class.getName(), call.getComponent().getClassName());
        // The user passes through the intent as a Serializable, so the Account fields are compared
        // instead of the objects.
        assertEquals(li.Account, ((UserInfor) call.getSerializableExtra("user")).Account);

        TestSupport.tap(page, "发消息");
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatMessageAcivity.class.getName(), chat.getComponent().getClassName());

        TestSupport.tap(page, "通话记录");
        assertEquals(0, pager.getCurrentItem());
        // 返回 finishes the activity.
        TestSupport.tap(page, "返回");
        assertTrue(page.isFinishing());
    }
}
