/*
 * Lets the user pick where to forward a message that arrives in the "message" intent extra. A
 * recent-chat list sits under a header with two rows that open a contact picker and a group
 * picker. Whenever the search box holds text, that list is swapped for a search result list. The
 * search runs on a worker thread, and its result is applied on the UI thread only if the query
 * still matches the box. Tapping a recent chat or a search hit passes the account, the message and
 * the display name to ForwardMsgHelper, whose callback refreshes an open chat screen and closes
 * this one. A touch outside a focused EditText hides the soft keyboard.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ForwardMsgHelper;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Message forwarding activity.
 */
public class ForwardMsgActivity extends BaseActivity implements View.OnClickListener, ForwardMsgHelper.ForwardMsgCallback {

    private RelativeLayout leftLayout;
    private TextView titleView;
    private ClearEditText searchEdit;
    private ListView contactListView;
    private ListView searchListView;
    private RelativeLayout selectContactLayout;
    private RelativeLayout selectGroupLayout;
    private Message forwardMessage;
    private ForwardRecentAdapter recentAdapter;
    private ForwardSearchAdapter searchAdapter;
    private ArrayList<Message> recentMessages = new ArrayList<>();
    private ArrayList<UserInfor> searchUsers = new ArrayList<>();
    private View headerView;
    private ForwardMsgHelper forwardHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_msg);
        Intent intent = getIntent();
        // The message to forward; it is passed on unchanged to both pickers and to every send from
        // this screen.
        forwardMessage = (Message) intent.getSerializableExtra("message");
        // Shared by both list click listeners; this activity also passes itself as the callback on
        // each sendMsg call.
        forwardHelper = new ForwardMsgHelper(this, mQihuaJni);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_layout_title);
        leftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        searchEdit = (ClearEditText) findViewById(R.id.searchEdit);
        contactListView = (ListView) findViewById(R.id.contactListView);
        searchListView = (ListView) findViewById(R.id.searchlistview);
        // Inflated with no parent so it can become a list header; the two picker rows are looked
        // up on this header view, not on the activity layout.
        headerView = LayoutInflater.from(this).inflate(R.layout.forward_list_head, null, false);
        selectContactLayout = (RelativeLayout) headerView.findViewById(R.id.select_contact);
        selectGroupLayout = (RelativeLayout) headerView.findViewById(R.id.select_group);

        titleView.setText("发送到");
        leftLayout.setOnClickListener(this);
        selectContactLayout.setOnClickListener(this);
        selectGroupLayout.setOnClickListener(this);
        searchEdit.addTextChangedListener(searchWatcher);

        initLists();
    }

    private void initLists() {
        recentMessages = dbSevice.getMessages();
        recentAdapter = new ForwardRecentAdapter(this, recentMessages, dbSevice, mQihuaJni);
        // The header is not selectable and is added before setAdapter; it shifts every adapter row
        // down by one, which the click listener below undoes.
        contactListView.addHeaderView(headerView, null, false);
        contactListView.setAdapter(recentAdapter);

        searchAdapter = new ForwardSearchAdapter(this, searchUsers, dbSevice);
        searchListView.setAdapter(searchAdapter);

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header row: tapping the first recent chat reports position 1 and
                // reads adapter item 0.
                Message message = (Message) recentAdapter.getItem(position - 1);
                String account;
                String name;
                // totype 0 is a one-to-one chat, so the name comes from the user cached on the
                // message; any other value looks the group name up through the native layer.
                if (message.totype == 0) {
                    name = message.userInfor.Name;
                } else {
                    name = mQihuaJni.GetGroupName(message.chatGroup.GroupAccount);
                }
                if (message.totype == 0) {
                    account = message.userInfor.Account;
                } else if (message.totype == 1) {
                    account = message.chatGroup.GroupAccount;
                } else {
                    account = "";
                }
                forwardHelper.sendMsg(account, forwardMessage, name, ForwardMsgActivity.this);
            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header, so the position maps straight to the adapter item.
                UserInfor userInfor = (UserInfor) searchAdapter.getItem(position);
                String name = userInfor.Name;
                String account = userInfor.Account;
                // PhoneVisible returning 0 blocks forwarding to that user: a toast is shown and
                // nothing is sent.
                if (mQihuaJni.PhoneVisible(userInfor.UserID, 0) == 0) {
                    Toast.makeText(ForwardMsgActivity.this, name + "的联系方式保密，不能转发。", Toast.LENGTH_SHORT).show();
                    return;
                }
                forwardHelper.sendMsg(account, forwardMessage, name, ForwardMsgActivity.this);
            }
        });
    }


    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Both pickers use request code 100; onActivityResult closes this screen when either one
        // reports result 101.
        switch (view.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.select_contact:
                intent = new Intent(this, ForwardChoseContactActivity.class);
                intent.putExtra("message", forwardMessage);
                startActivityForResult(intent, 100);
                break;
            case R.id.select_group:
                intent = new Intent(this, ForwardChoseGroupActivity.class);
                intent.putExtra("message", forwardMessage);
                startActivityForResult(intent, 100);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving a picker with back, keeps this screen open so the user
        // can choose again.
        if (requestCode == 100 && resultCode == 101) {
            finish();
        }
    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The same string is captured by the worker and compared later to detect a stale
            // result.
            String query = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(query)) {
                contactListView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter's list is only changed on the UI thread
                        final List<UserInfor> result = dbSevice.searchUsers(query);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A newer keystroke may have changed the box while the query ran,
                                // and this check stops an older, slower search from overwriting a
                                // newer one. Example: typing "ab" starts searches for "a" and
                                // "ab"; if "a" finishes last, it is discarded. Results are also
                                // dropped if the box was cleared meanwhile.
                                if (!query.equals(searchEdit.getText().toString())) {
                                    return;
                                }
                                searchUsers.clear();
                                searchUsers.addAll(result);
                                searchAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            } else {
                // Empty text returns to the recent list and empties the search list in place,
                // since the search adapter holds that same list object.
                contactListView.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
                searchUsers.clear();
                searchAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // Only the start of a press is checked, so the keyboard hides once per tap rather than on
        // every move.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // The press is still dispatched normally after the keyboard hides, so a tap outside
            // the box also reaches the view under it.
            ret = super.dispatchTouchEvent(ev);
        } else {
            // Other actions follow the route the base dispatch takes: the window's views first,
            // then this activity's onTouchEvent if none of them consumed the event.
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        }
        return ret;
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle. The comparisons are strict, so a touch exactly on an edge counts as outside.
     * Example: for a box at left 0 and top 100 that is 300 wide and 80 high, (150, 140) returns
     * false and (150, 200) returns true.
     */
    public boolean shouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void callback(String account, Message message) {
        // Looks up a live chat screen on the screen stack so it can reload the conversation for
        // the target account; if none is open, only this screen closes.
        ChatMessageAcivity acivity = (ChatMessageAcivity) ScreenManager.getScreenManager().getActivity(ChatMessageAcivity.class);
        if (acivity != null) {
            acivity.refreshChat(account);
        }
        finish();
    }
}
