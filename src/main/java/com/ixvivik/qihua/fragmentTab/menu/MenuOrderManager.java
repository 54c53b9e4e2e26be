/*
 * Builds the list of icons for the apps tab and stores the user's chosen order. getOrderedItems
 * starts from the fixed default list, moves the names found in the saved comma-joined string to
 * the front in that order, and appends the rest in default order. It then drops icons whose
 * service check fails. saveOrder writes the names of the given items back under a key built from
 * the logged-in account, so each account keeps its own order in one shared preferences file.
 */
package com.ixvivik.qihua.fragmentTab.menu;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.Save;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the order of the apps tab icons. The order is saved per account as the icon names
 * joined by commas; icons of services the company has not opened are left out.
 */
public class MenuOrderManager {

    /**
     * Preferences file shared by all accounts; accounts are told apart by the key from prefKey.
     */
    private static final String PREF_NAME = "menu_order";

    /**
     * Created lazily by getInstance. The class keeps no other state, so every call rebuilds its
     * lists.
     */
    private static MenuOrderManager instance;

    public static synchronized MenuOrderManager getInstance() {
        if (instance == null) {
            instance = new MenuOrderManager();
        }
        return instance;
    }

    private MenuOrderManager() {
    }

    /** All icons in their default order. */
    private List<MenuItem2> defaultItems() {
        // A fresh list on every call, because getOrderedItems removes entries from it while
        // ordering.
        List<MenuItem2> items = new ArrayList<MenuItem2>();
        items.add(new MenuItem2("icon_tongzhi", "通知", R.drawable.icon_tongzhi));
        items.add(new MenuItem2("icon_gonggao", "公告", R.drawable.icon_gonggao));
        items.add(new MenuItem2("icon_diaocha", "调查", R.drawable.icon_diaocha));
        items.add(new MenuItem2("icon_news", "新闻", R.drawable.icon_news));
        items.add(new MenuItem2("icon_wangluodianhua", "网络电话", R.drawable.icon_wangluodianhua));
        items.add(new MenuItem2("icon_dianhuahuiyi", "电话会议", R.drawable.icon_dianhuahuiyi));
        items.add(new MenuItem2("icon_shoucang", "我的收藏", R.drawable.icon_shoucang));
        items.add(new MenuItem2("icon_wenjianguimengyou", "文件柜", R.drawable.icon_wenjianguimengyou));
        items.add(new MenuItem2("icon_tixing", "提醒", R.drawable.icon_tixing));
        items.add(new MenuItem2("icon_dianhuatongzhi", "电话通知", R.drawable.icon_dianhuatongzhi));
        items.add(new MenuItem2("icon_appmsg", "应用消息", R.drawable.icon_appmsg));
        items.add(new MenuItem2("icon_huiyiguanli", "会议管理", R.drawable.icon_huiyiguanli));
        items.add(new MenuItem2("icon_banshishenqing", "办事申请", R.drawable.icon_banshishenqing));
        items.add(new MenuItem2("icon_shenpishixiang", "审批事项", R.drawable.icon_shenpishixiang));
        items.add(new MenuItem2("icon_mengyou", "盟友风采", R.drawable.icon_mengyou));
        items.add(new MenuItem2("icon_richeng", "日程", R.drawable.icon_richeng));
        return items;
    }

    /**
     * Whether the service behind an icon is open, with the same service codes the message list
     * checks before opening the same screens.
     */
    private boolean isSupported(QihuaJni jni, String iconName) {
        // Each branch asks the engine for service codes and treats a nonzero answer as open.
        // icon_appmsg and icon_shenpishixiang are open if any one of their codes is.
        if ("icon_tongzhi".equals(iconName)) {
            return jni.SupportService(3) != 0;
        } else if ("icon_gonggao".equals(iconName)) {
            return jni.SupportService(4) != 0;
        } else if ("icon_diaocha".equals(iconName)) {
            return jni.SupportService(7) != 0;
        } else if ("icon_news".equals(iconName)) {
            return jni.SupportService(2) != 0;
        } else if ("icon_wangluodianhua".equals(iconName)) {
            return jni.SupportService(17) != 0;
        } else if ("icon_dianhuahuiyi".equals(iconName)) {
            return jni.SupportService(5) != 0;
        } else if ("icon_tixing".equals(iconName)) {
            return jni.SupportService(10) != 0;
        } else if ("icon_dianhuatongzhi".equals(iconName)) {
            return jni.SupportService(9) != 0;
        } else if ("icon_appmsg".equals(iconName)) {
            return jni.SupportService(2) != 0 || jni.SupportService(13) != 0;
        } else if ("icon_huiyiguanli".equals(iconName)) {
            return jni.SupportService(13) != 0;
        } else if ("icon_banshishenqing".equals(iconName)) {
            return jni.SupportService(11) != 0;
        } else if ("icon_shenpishixiang".equals(iconName)) {
            return jni.SupportService(11) != 0 || jni.SupportService(201) != 0
                    || jni.SupportService(13) != 0;
        } else if ("icon_richeng".equals(iconName)) {
            return jni.SupportService(18) != 0;
        }
        // Icons with no branch (icon_shoucang, icon_wenjianguimengyou, icon_mengyou) are always
        // shown.
        return true;
    }

    private String prefKey(Context context) {
        // The key changes with the logged-in account, so switching accounts reads a different
        // saved order.
        return "order_" + Save.getUserInforAccount(context);
    }

    /**
     * The icons of the open services, in the saved order; icons missing from the saved order
     * follow in their default order.
     */
    public List<MenuItem2> getOrderedItems() {
        Context context = QIhuaAPP.getInstance();
        QihuaJni jni = QihuaJni.getInstance(null);
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The empty default means nothing is saved yet; the loop below is then skipped and the
        // default order stays.
        String saved = pref.getString(prefKey(context), "");

        List<MenuItem2> all = defaultItems();
        List<MenuItem2> result = new ArrayList<MenuItem2>();
        if (saved.length() > 0) {
            // Example: "icon_news,icon_tongzhi,icon_old" gives icon_news, icon_tongzhi, then the
            // fourteen other defaults in order. icon_old matches nothing and is dropped, and a
            // repeated name finds nothing the second time.
            for (String name : saved.split(",")) {
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).iconName.equals(name)) {
                        // Removing the match keeps addAll from appending it again. The break ends
                        // the inner loop at once, so the shifted indexes are never used.
                        result.add(all.remove(i));
                        break;
                    }
                }
            }
        }
        result.addAll(all);

        // Filtering comes after ordering. If saveOrder is later given only these shown items,
        // hidden icons leave the saved string; once open again, they follow the saved ones in
        // default order.
        List<MenuItem2> shown = new ArrayList<MenuItem2>();
        for (MenuItem2 item : result) {
            if (isSupported(jni, item.iconName)) {
                shown.add(item);
            }
        }
        return shown;
    }

    /** Saves the order of the given icons for the logged-in account. */
    public void saveOrder(Context context, List<MenuItem2> items) {
        if (context == null) {
            context = QIhuaAPP.getInstance();
        }
        // Joins names with commas and no trailing comma, the format getOrderedItems splits. An
        // empty list saves an empty string, which reads back as the default order.
        StringBuilder order = new StringBuilder();
        for (MenuItem2 item : items) {
            if (order.length() > 0) {
                order.append(',');
            }
            order.append(item.iconName);
        }
        // commit writes synchronously, so a getOrderedItems call right after sees the new order.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(prefKey(context), order.toString()).commit();
    }
}
