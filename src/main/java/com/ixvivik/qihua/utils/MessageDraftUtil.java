/*
 * Keeps one unsent chat draft per conversation account in a private preferences file, and turns
 * those drafts into Message objects that are merged into a conversation list. Each draft is stored
 * as a single string "<millis>-<type>-<text>". setMessageDraft writes or clears it, and getDraft
 * reads back only the text. getMessageNewWithDraft reads every stored draft back through
 * getMessageDraft, swaps each for the matching list entry and re-sorts the list newest first.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageDraftUtil {

	/**
	 * Gets the user account and company ID appended in the constructor, so each account and
	 * company pair has its own draft file.
	 */
	private String FileName = "draft_message";
	private Context ctx;

	/**
	 * Both the user account and the company ID are read once here; drafts saved later go to this
	 * file even if either value changes.
	 */
	public MessageDraftUtil(Context ctx) {
		this.ctx = ctx;
		FileName += QIhuaAPP.getUserAccount(ctx) + "-"
				+ QIhuaAPP.getJni(ctx).GetCompID();
	}

	private String getString(String key, String value) {
		SharedPreferences shared = ctx.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);
		return shared.getString(key, value);
	}

	private void putString(String key, String value) {
		SharedPreferences shared = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(key, value);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit(); // 提交数据
	}

	private void remove(String key) {
		SharedPreferences shared = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.remove(key);
		editor.commit();
	}

	private boolean contains(String key) {
		SharedPreferences shared = ctx.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);
		return shared.contains(key);
	}

	/**
	 * Values are cast to String by callers; only putString writes to this file.
	 */
	private Map<String, Object> getAllMap() {
		SharedPreferences shared = ctx.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);
		return (Map<String, Object>) shared.getAll();
	}

	// 解析消息草稿（格式：时间-类型-内容）
	@SuppressLint("SimpleDateFormat")
	private Message getMessageDraft(String key, String dateDraft) {
		Message message = null;
		if (!TextUtils.isEmpty(dateDraft)) {
			// The stored value is split at its first two dashes, so text that contains dashes
			// stays whole; e.g. "1700000000000-1-a-b" gives crtime 1700000000000, type "1" and
			// text "a-b".
			int index = dateDraft.indexOf("-");
			if (index != -1) {
				String crtime = dateDraft.substring(0, index);
				String draft = dateDraft.substring(index + 1, dateDraft
						.length());
				index = draft.indexOf("-");
				String type = draft.substring(0, index);
				String text = draft.substring(index + 1, draft.length());

				message = new Message();
				message.isDraft = true;
				message.isservice = 0;
				message.account = key;
				message.content = text;
				message.fromuser = QIhuaAPP.getUserAccount(ctx);
				message.touser = key;
				message.msgtype = 0;
				// A type of 1 marks a group conversation; any other value is treated as a single
				// user.
				message.totype = Integer.valueOf(type);

				if (message.totype == 1) {
					ChatGroup group = QIhuaAPP.getInstance()
							.getDatabaseHelper().getChatGroupByAccount(key);
					// A group draft whose group is no longer in the database yields null, and
					// getAllMessageDraft then drops it.
					if (group == null) {
						return null;
					}
					message.chatGroup = group;
				} else {
					message.userInfor = QIhuaAPP.getInstance()
							.getDatabaseHelper().getUserByAccount(key);
				}

				// The stored epoch millis become a "yyyy-MM-dd HH:mm:ss" string, so crtime can be
				// ordered by plain string comparison.
				SimpleDateFormat temp = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time_server = temp.format(new Date(Long
						.parseLong(crtime)));
				message.crtime = time_server;
			}
		}
		return message;
	}

	// 添加消息草稿
	private void addMessageDraft(String account, String draft, int type) {
		if (!TextUtils.isEmpty(draft)) {
			// The current time is stored as the draft's time, so saving a draft again moves it
			// forward.
			putString(account, System.currentTimeMillis() + "-" + type + "-"
					+ draft);
		}
	}

	// 移除消息草稿
	private void removeMessageDraft(String account) {
		remove(account);
	}

	// 设置消息草稿
	public void setMessageDraft(String account, String draft, int type) {
		// Saving an empty or null draft deletes the stored entry instead of writing an empty one.
		if (TextUtils.isEmpty(draft)) {
			removeMessageDraft(account);
		} else {
			addMessageDraft(account, draft, type);
		}
	}

	// 获取消息草稿
	public String getDraft(String account) {
		// Returns "" when the account has no draft or the value has no dash.
		String mesDraft = "";
		String dateDraft = getString(account, "");
		if (!TextUtils.isEmpty(dateDraft)) {
			int index = dateDraft.indexOf("-");
			if (index != -1) {
				String draft = dateDraft.substring(index + 1, dateDraft
						.length());
				index = draft.indexOf("-");
				// Keeps what follows the second dash, e.g. "1700000000000-0-hi" returns "hi".
				mesDraft = draft.substring(index + 1, draft.length());
			}
		}
		return mesDraft;
	}

	private List<Message> getAllMessageDraft() {
		Map<String, Object> map = getAllMap();
		List<Message> list = new ArrayList<>();
		if (map != null && map.size() > 0) {
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				// Entries that fail to parse, or group drafts without a stored group, return null
				// and are skipped.
				Message message = getMessageDraft(key, (String) map.get(key));
				if (message != null) {
					list.add(message);
				}
			}
		}
		return list;
	}

	// 获取草稿消息与新消息
	public List<Message> getMessageNewWithDraft(List<Message> list) {
		// The passed list is changed in place and also returned; if no draft exists it is returned
		// untouched and unsorted.
		List<Message> list_draft = getAllMessageDraft();

		if (list_draft.size() != 0) {
			List<Message> list_remove = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				Message mes = list.get(i);
				// Only non-service entries (isservice 0) that have a stored draft key are
				// replaced.
				if (mes.isservice == 0 && contains(mes.account)) { // 为帐号，且有草稿
					Message temp = getMessageDraft(list_draft, mes.account);
					if (temp != null) {
						temp.MessageCont = mes.MessageCont; // 添加其他属性
						// The draft keeps the later of its own time and the message's time, so the
						// conversation does not drop below its newest real message.
						if (temp.crtime.compareTo(mes.crtime) < 0) {
							temp.crtime = mes.crtime;
						}
					}
					list_remove.add(mes);
				}
			}
			// Originals are removed first, then every parsed draft is added, including drafts with
			// no matching entry in the list.
			list.removeAll(list_remove);
			list.addAll(list_draft);
			Collections.sort(list, new MessageComparator());
		}
		return list;
	}

	/**
	 * Returns the first draft whose account equals the given one, or null if none does.
	 */
	private Message getMessageDraft(List<Message> list, String account) {
		Message message = null;
		for (Message m : list) {
			if (account.equals(m.account)) {
				message = m;
				break;
			}
		}
		return message;
	}

	class MessageComparator implements Comparator<Message> {
		@Override
		public int compare(Message o1, Message o2) {
			// Swapped arguments give descending crtime, newest first.
			return o2.crtime.compareTo(o1.crtime);
		}
	}

	private final static String DRAFT = "[草稿] ";

	public static SpannableString getDraftSpannable(String draft) {
		SpannableString spannableString = new SpannableString(DRAFT + draft);
		ForegroundColorSpan span = new ForegroundColorSpan(0xffff0000);
		// The end index is DRAFT.length() - 1, so the color covers the bracketed label but not its
		// trailing space.
		spannableString.setSpan(span, 0, DRAFT.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
}
