/*
 * Checks the two ways a news writer leaves the editor: sending the item, or backing out with
 * changes, which keeps a draft. setUp adds news bar 5, and openEditor reaches AddNewsActivity
 * through the SetNewsActivity hub and fills in the title and content. myNews then waits for the
 * editor to start IssuedActivity and returns that page's list, which both tests read the stored
 * item back from.
 */
package com.ixvivik.qihua.soft.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.NewsVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A news writer sends a news item from the news hub; it then shows under 我的新闻. */
@RunWith(RobolectricTestRunner.class)
public class NewsAdminTest {

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
        // Bar 5 is the only channel, and the sent item is expected to carry it as its Type.
        TestSupport.sql("insert into qihua_companynewsbar (NewsBarID, NewsBarName, SortIndex) values (5, '公司动态', 1)");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Reaches the editor only through the hub's create_news button, asserting the hub really
     * targets AddNewsActivity. It fills both fields so that the item is complete and the editor
     * has changes to save.
     */
    private AddNewsActivity openEditor() {
        SetNewsActivity hub = Robolectric.buildActivity(SetNewsActivity.class).setup().get();
        hub.findViewById(R.id.create_news).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(AddNewsActivity.class.getName(), intent.getComponent().getClassName());
        AddNewsActivity editor = Robolectric.buildActivity(AddNewsActivity.class, intent).setup().get();
        ((TextView) editor.findViewById(R.id.edit_tongzhi)).setText("新办公楼启用");
        ((TextView) editor.findViewById(R.id.edit_content)).setText("下周一起在新楼办公");
        return editor;
    }

    private ListView myNews(AddNewsActivity editor) throws Exception {
        // peek keeps the start queued until the wait ends; the page started next must be
        // IssuedActivity.
        assertTrue(TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(IssuedActivity.class.getName(), next.getComponent().getClassName());
        IssuedActivity issued = Robolectric.buildActivity(IssuedActivity.class, next).setup().get();
        return (ListView) issued.findViewById(R.id.lv_issued);
    }

    @Test
    public void sentNewsShowsInMyNews() throws Exception {
        AddNewsActivity editor = openEditor();
        TestSupport.tap(editor, "发送");
        TestSupport.confirmDialog();

        ListView list = myNews(editor);
        assertEquals("发送成功", TestSupport.toast());
        // Exactly one item, the sent one: Type 5, draftflag 0, and ApproveFlag 0 because no
        // approver has acted yet.
        assertEquals(1, list.getAdapter().getCount());
        NewsVo sent = (NewsVo) list.getAdapter().getItem(0);
        assertEquals("新办公楼启用", sent.Subject);
        assertEquals(5, sent.Type);
        // sent, waiting for approval: not a draft
        assertEquals(0, sent.draftflag.intValue());
        assertEquals(0, sent.ApproveFlag.intValue());
    }

    @Test
    public void leavingWithChangesSavesADraft() throws Exception {
        AddNewsActivity editor = openEditor();
        // 返回 with unsaved text asks whether to save; confirming stores a draft and also leads to
        // IssuedActivity.
        TestSupport.tap(editor, "返回");
        TestSupport.confirmDialog();

        ListView list = myNews(editor);
        assertEquals("保存成功", TestSupport.toast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, ((NewsVo) list.getAdapter().getItem(0)).draftflag.intValue());
    }
}
