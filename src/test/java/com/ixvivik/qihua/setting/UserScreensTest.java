/*
 * Robolectric tests for the user's own profile, for changing the login mobile and for a
 * colleague's card. setUp signs in with two extra user ids, and the card test sets data for those
 * ids. answer fills and confirms the dialog shown last. column reads one qihua_userinfo field of
 * the signed-in user straight from the JNI database, so the tests can check what a screen stored.
 * Results that arrive later are polled with TestSupport.waitFor, while instant checks such as
 * validation toasts are asserted at once.
 */
package com.ixvivik.qihua.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.setting.userinfo.WarnActivity;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * Own profile (phone numbers, password, avatar), changing the login mobile, and a colleague's
 * card with its hidden fields and contact actions.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    private QihuaJni jni;

    @Before
    public void setUp() {
        // Besides the signed-in user, users 1002 and 1003 are set up; the card test gives 1002
        // phone data and hides fields of 1003.
        jni = TestSupport.signIn(1002, "李四", 1003, "王五");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Types into the edit field of the dialog shown last and taps its OK button. */
    private static void answer(int editId, String text, int okId) {
        // Only the latest dialog is used, so callers must call this right after the dialog they
        // mean has opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.getWindow().findViewById(editId)).setText(text);
        dialog.getWindow().findViewById(okId).performClick();
    }

    private static String column(String column) {
        // Runs the query through JNI, reads row 0, column 0 of the result handle, and releases the
        // handle before returning the value.
        QihuaJni jni = QihuaJni.getInstance(null);
        long h = jni.JNIDBExecSql("select " + column + " from qihua_userinfo where UserID = " + TestSupport.ME);
        String v = jni.DBGetStrValue(h, 0, 0);
        jni.DBRelease(h);
        return v;
    }

    @Test
    public void ownProfileEditsNumbersPasswordAndAvatar() throws Exception {
        PersonalInfoActivity page = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // The title is the signed-in user's name with a fixed suffix.
        assertEquals("张三的账号", ((TextView) page.findViewById(R.id.title_layout_title)).getText().toString());

        page.findViewById(R.id.rl1).performClick();
        // A 21-digit number is refused with a toast. The next answer goes to the same dialog,
        // which is still the latest one.
        answer(R.id.addphone_dialog_item_edit1, "123456789012345678901", R.id.addphone_dialog_item_sureBtn);
        assertEquals("您添加的号码不正确，请重新填写", ShadowToast.getTextOfLatestToast());
        answer(R.id.addphone_dialog_item_edit1, "13911112222", R.id.addphone_dialog_item_sureBtn);
        assertTrue(TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // The rl1 row stores the number in the Phone1 column, and the page shows it in the
        // personalinfo_phone2 view.
        assertEquals("13911112222", column("Phone1"));
        assertEquals("13911112222", ((TextView) page.findViewById(R.id.personalinfo_phone2)).getText().toString());

        page.findViewById(R.id.rfj).performClick();
        answer(R.id.addphone_dialog_item_edit1, "8001", R.id.addphone_dialog_item_sureBtn);
        assertTrue(TestSupport.waitFor(() -> "8001".equals(column("PhoneExt"))));

        page.findViewById(R.id.personalinfo_layout_btn).performClick();
        Dialog pw = ShadowDialog.getLatestDialog();
        ((EditText) pw.getWindow().findViewById(R.id.personalinfo_dialog_item_edit1)).setText("wrong");
        // A wrong old password is refused at once with a toast, and the same dialog is then filled
        // with the right old password and a matching new one twice.
        pw.getWindow().findViewById(R.id.personalinfo_dialog_item_sureBtn).performClick();
        assertEquals("原密码错误请重新填写原密码", ShadowToast.getTextOfLatestToast());
        ((EditText) pw.getWindow().findViewById(R.id.personalinfo_dialog_item_edit1)).setText(TestSupport.PASSWORD);
        ((EditText) pw.getWindow().findViewById(R.id.personalinfo_dialog_item_edit2)).setText("newpass8");
        ((EditText) pw.getWindow().findViewById(R.id.personalinfo_dialog_item_edit3)).setText("newpass8");
        pw.getWindow().findViewById(R.id.personalinfo_dialog_item_sureBtn).performClick();
        // The new password is polled from Save because it is stored only after the change has gone
        // through.
        assertTrue(TestSupport.waitFor(() -> "newpass8".equals(Save.getUserInforPw(page))));

        // Avatar: the viewer offers a new picture from the gallery, cropped, then uploaded.
        page.findViewById(R.id.personalinfo_layout_icon).performClick();
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(browPhotoAcitivity.class.getName(), viewer.getComponent().getClassName());
        browPhotoAcitivity photo = Robolectric.buildActivity(browPhotoAcitivity.class, viewer).setup().get();
        photo.findViewById(R.id.update_photo).performClick();
        TestSupport.tap(ShadowDialog.getLatestDialog(), "从相册选择");
        // The gallery pick is answered with a content URI, and the viewer then starts a crop
        // request that carries an output extra.
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(photo).getNextStartedActivityForResult();
        // The crop's output extra gives the file path; the test writes three bytes there, standing
        // in for the cropped image before the crop result is sent.
        File head = new File(Uri.parse(crop.intent.getParcelableExtra("output").toString()).getPath());
        head.getParentFile().mkdirs();
        Files.write(head.toPath(), new byte[] {1, 2, 3});
        shadowOf(photo).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Once the upload is done the viewer finishes, and the file path is stored as user_icon.
        assertTrue(TestSupport.waitFor(photo::isFinishing));
        assertEquals(head.getPath(), column("user_icon"));
        // Reflection reads the profile page's private userInfo, to show that the open page also
        // holds the new icon path.
        UserInfor shown = ReflectionHelpers.getField(page, "userInfo");
        assertEquals(head.getPath(), shown.user_icon);
    }

    @Test
    public void changeLoginMobileRenamesDataAndLogsInAgain() throws Exception {
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        profile.findViewById(R.id.llMobile).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        WarnActivity warn = Robolectric.buildActivity(WarnActivity.class, next).setup().get();
        // The warn page shows the current account number.
        assertEquals(TestSupport.ACCOUNT, ((TextView) warn.findViewById(R.id.name_mobile)).getText().toString());

        warn.findViewById(R.id.exit).performClick();
        // Each attempt must pass PasswordAuthActivity, started for a result with request code 123;
        // a RESULT_OK with null data is enough to go on to the number dialog.
        ShadowActivity.IntentForResult auth = shadowOf(warn).getNextStartedActivityForResult();
        assertEquals(PasswordAuthActivity.class.getName(), auth.intent.getComponent().getClassName());
        assertEquals(123, auth.requestCode);
        shadowOf(warn).receiveResult(auth.intent, Activity.RESULT_OK, null);

        // A number another user already has is refused.
        answer(R.id.addphone_dialog_item_edit1, "13900001002", R.id.addphone_dialog_item_sureBtn);
        // A number that another user already has is refused through a toast after the check.
        assertTrue(TestSupport.waitFor(() -> "手机号已存在".equals(ShadowToast.getTextOfLatestToast())));

        // The database path for account and company is taken before the change, so it can be
        // checked for renaming afterwards.
        String oldDb = QihuaJni.getDbPath(TestSupport.ACCOUNT + "-" + TestSupport.COMP);
        // A refused number does not carry over, so the password check is passed again before the
        // second number is entered.
        warn.findViewById(R.id.exit).performClick();
        auth = shadowOf(warn).getNextStartedActivityForResult();
        shadowOf(warn).receiveResult(auth.intent, Activity.RESULT_OK, null);
        answer(R.id.addphone_dialog_item_edit1, "13912345678", R.id.addphone_dialog_item_sureBtn);
        assertTrue(TestSupport.waitFor(() -> {
            Intent i = shadowOf(warn).peekNextStartedActivity();
            return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
        }));
        Intent relogin = shadowOf(warn).getNextStartedActivity();
        assertEquals("13912345678", relogin.getStringExtra("tel"));
        assertEquals("13912345678", Save.getUserInforName(warn));
        // The database file is renamed by replacing the account in its path, and the old file is
        // gone.
        assertTrue(new File(oldDb.replace(TestSupport.ACCOUNT, "13912345678")).exists());
        assertFalse(new File(oldDb).exists());

        Robolectric.buildActivity(MainActivity.class, relogin).setup();
        // Signing in again with the new mobile reaches the same user id.
        assertTrue(TestSupport.waitFor(() -> jni.IsLogined() == 1));
        assertEquals(TestSupport.ME, jni.GetUserID());
    }

    @Test
    public void colleagueCardHidesFieldsAndOffersContacts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // User 1002 gets a landline, an extension and an email, so each contact action has data to
        // use.
        TestSupport.sql("update qihua_userinfo set Phone1 = '01088886666', PhoneExt = '8002', Email = 'li@example.com'"
                + " where UserID = 1002");
        // Two phonevisible settings for user 1003 are set to '0'; the second card below shows that
        // user's mobile and email masked.
        TestSupport.sql("insert or replace into eng_setting (key, value) values ('phonevisible.1003.0', '0')");
        TestSupport.sql("insert or replace into eng_setting (key, value) values ('phonevisible.1003.5', '0')");

        // The card is opened by account through the UserInfor extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInforAcitvity.class).putExtra("UserInfor", "13900001002");
        UserInforAcitvity card = Robolectric.buildActivity(UserInforAcitvity.class, intent).setup().get();
        assertEquals("13900001002", ((TextView) card.findViewById(R.id.txtExtension)).getText().toString());
        assertEquals("8002", ((TextView) card.findViewById(R.id.txtExtPhone)).getText().toString());
        assertEquals("li@example.com", ((TextView) card.findViewById(R.id.txtWorkEmail)).getText().toString());

        card.findViewById(R.id.email).performClick();
        assertEquals("mailto:li@example.com", shadowOf(card).getNextStartedActivity().getDataString());

        card.findViewById(R.id.imgphonemessage0).performClick();
        assertEquals("smsto:13900001002", shadowOf(card).getNextStartedActivity().getDataString());

        // Calling the landline starts an ACTION_CALL intent and writes a call record, which is
        // polled because it is stored later.
        card.findViewById(R.id.imgphone1).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:01088886666", dial.getDataString());
        assertTrue(TestSupport.waitFor(() -> TestSupport.count(
                "select ID from qihua_call where calluser = '13900001002' and callnumber = '01088886666'") == 1));

        // The mobile's dial icon opens a popup, and its network row starts TongHuaActivity.
        card.findViewById(R.id.imgphone0).performClick();
        TestSupport.tapPopupRow("网络拨打");
        Intent netCall = shadowOf(card).getNextStartedActivity();
        assertEquals(TongHuaActivity.class.getName(), netCall.getComponent().getClassName());

        card.findViewById(R.id.btnSend).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatMessageAcivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the colleague as a serialized UserInfor.
        assertEquals("13900001002", ((UserInfor) chat.getSerializableExtra("User")).Account);

        // Mobile and email hidden by the company: masked, and no chat.
        intent = new Intent(RuntimeEnvironment.getApplication(), UserInforAcitvity.class).putExtra("UserInfor", "13900001003");
        UserInforAcitvity hidden = Robolectric.buildActivity(UserInforAcitvity.class, intent).setup().get();
        // The hidden mobile shows as twelve asterisks, and its dial icon becomes invisible.
        assertEquals("************", ((TextView) hidden.findViewById(R.id.txtExtension)).getText().toString());
        assertEquals(View.INVISIBLE, hidden.findViewById(R.id.imgphone0).getVisibility());
        // The hidden email shows as eleven asterisks, and its mail row is removed.
        assertEquals("***********", ((TextView) hidden.findViewById(R.id.txtWorkEmail)).getText().toString());
        assertEquals(View.GONE, hidden.findViewById(R.id.email).getVisibility());
        // With the contact details hidden, sending is refused with a toast naming the user.
        hidden.findViewById(R.id.btnSend).performClick();
        assertEquals("王五的联系方式保密，不能发起聊天。", ShadowToast.getTextOfLatestToast());
    }
}
