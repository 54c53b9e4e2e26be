/*
 * Checks the conversation list on the first page of InformationActivity against the database.
 * setUp signs in with a colleague, stores one text received from LI, starts the activity and waits
 * until the adapter holds that one conversation. Tests then either add rows with SQL and send the
 * local broadcast ACTION_REFRUSH_MESSAGELIST, or deliver a new message through the QihuaJni
 * handle, and wait for the adapter to change. The fields are set only in setUp, and tearDown runs
 * the activity down before the shared teardown.
 */
package com.ixvivik.qihua.message;

import static com.ixvivik.qihua.TestSupport.LI;
import static com.ixvivik.qihua.TestSupport.receiveText;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The messages tab: conversations come from the database, a tap opens the chat, a new message refreshes it. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    private QihuaJni jni;
    private ActivityController<InformationActivity> controller;
    private InformationActivity main;
    private ListView list;
    /**
     * Unwrapped from the header adapter, so its positions start at 0, while ListView positions are
     * shifted by getHeaderViewsCount.
     */
    private MessageListAdapter adapter;

    @Before
    public void setUp() throws Exception {
        jni = TestSupport.signInWithColleague();
        receiveText("下午三点开会");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        intent.putExtra("loginFlag", true);
        controller = Robolectric.buildActivity(InformationActivity.class, intent).setup();
        main = controller.get();
        list = (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.information_pager + ":0")
                .getView().findViewById(R.id.listview);
        adapter = (MessageListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // setUp's single message must give exactly one conversation before any test runs.
        assertTrue(waitForAdvancing(() -> adapter.getCount() == 1));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TestSupport.tearDown();
    }

    @Test
    public void listsConversationAndTapOpensChat() {
        View row = adapter.getView(0, null, list);
        assertEquals("李四", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals("下午三点开会", ((TextView) row.findViewById(R.id.txtContent)).getText().toString());
        // The unread count is 1 for the single received message.
        assertEquals("1", ((TextView) row.findViewById(R.id.txtCount)).getText().toString());

        // Shifting the position by the header count makes it point at adapter row 0.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);

        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatMessageAcivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(LI, ((UserInfor) chat.getSerializableExtra("User")).Account);
    }

    @Test
    public void serviceRowShowsNewestNoticeWithUnreadCount() throws Exception {
        // The notice row has SeeFlag 0. The messagenew row below links to it through msgid 7, with
        // isservice 1 and an empty account.
        TestSupport.sql("insert into qihua_noticeinfo (ID, ServID, Type, Subject, CreateTime, RecvFlag, SeeFlag)"
                + " values (7, 70, 0, '国庆放假安排', datetime('now','localtime'), 1, 0)");
        TestSupport.sql("insert into qihua_messagenew (account, msgid, crtime, isservice, servicetype)"
                + " values ('', 7, datetime('now','localtime'), 1, 0)");
        // The broadcast asks the open list to reload from the database.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST"));

        assertTrue(waitForAdvancing(() -> adapter.getCount() == 2));
        // Both rows carry the current time, so their order is not fixed; the index of the service
        // row is read from the first item.
        int service = ((Message) adapter.getItem(0)).isservice == 1 ? 0 : 1;
        View row = adapter.getView(service, null, list);
        assertEquals("公告", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals("国庆放假安排", ((TextView) row.findViewById(R.id.txtContent)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.txtCount)).getText().toString());
    }

    @Test
    public void deleteConfirmedAfterReloadRemovesTheChosenConversation() throws Exception {
        // Opens the delete question on the chat conversation while it is at adapter row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        // A notice arrives while the question is open and now heads the list.
        TestSupport.sql("insert into qihua_noticeinfo (ID, ServID, Type, Subject, CreateTime, RecvFlag, SeeFlag)"
                + " values (7, 70, 0, '国庆放假安排', datetime('now','localtime','+1 minute'), 1, 0)");
        // "+1 minute" makes the notice newer than the chat, so after the reload it moves to row 0
        // and pushes the chat down.
        TestSupport.sql("insert into qihua_messagenew (account, msgid, crtime, isservice, servicetype)"
                + " values ('', 7, datetime('now','localtime','+1 minute'), 1, 0)");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST"));
        assertTrue(waitForAdvancing(() -> adapter.getCount() == 2 && ((Message) adapter.getItem(0)).isservice == 1));

        // Confirming after the reload must delete the conversation that was long-pressed, not
        // whatever now sits at its old row. The notice row is what must remain.
        TestSupport.confirmDialog();

        assertTrue(waitForAdvancing(() -> adapter.getCount() == 1));
        assertEquals(1, ((Message) adapter.getItem(0)).isservice);
    }

    @Test
    public void newMessageRefreshesList() throws Exception {
        int id = receiveText("改到四点");
        // Reports the stored id as a new message from LI.
        jni.HanderRecvMsg(100203, 0, id, LI, "", "");

        assertTrue(waitForAdvancing(() -> "改到四点".equals(((Message) adapter.getItem(0)).content)));
        // MessageCont counts both unread messages from LI.
        assertEquals(2, ((Message) adapter.getItem(0)).MessageCont);
    }
}
