/*
 * Turns the data layer's visible users into sorted contact rows and keeps the index letters for
 * them. Each user gets a letter from its first spelling, "#" when that is not a single A–Z
 * character, and a flag for whether the surname is a single Latin letter. ContactComparator orders
 * rows by letter with "#" last, then by surname or full spelling; SpellComparator orders the
 * surname list for one letter. The returned list and the letter list are fields that every
 * loadItems call clears and refills, so callers share them.
 */
package com.ixvivik.qihua.contacts.names;

import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.UserInfor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class NamesLoader {

    private ApprovalDao service;
    private ArrayList<String> letterList = new ArrayList<>();
    private ArrayList<ContactItem> items = new ArrayList<>();

    public NamesLoader(ApprovalDao service) {
        this.service = service;
    }

    /**
     * Synchronized so two loads on different threads do not fill the shared lists at once; with no
     * users it returns the cleared, empty list.
     */
    public synchronized ArrayList<ContactItem> loadItems() {
        items.clear();
        letterList.clear();

        ArrayList<UserInfor> users = service.getVisibleUsers();
        if (users == null) {
            return items;
        }

        for (UserInfor user : users) {
            ContactItem item = new ContactItem();
            item.info = user;
            item.letter = letterOf(user.firstspell);
            item.isAlpha = isLatin(user.surname);
            items.add(item);
        }

        // After sorting, letterList receives each letter once in the order it first appears, and
        // the item where it first appears is marked isFirst.
        Collections.sort(items, new ContactComparator());
        for (ContactItem c : items) {
            if (!letterList.contains(c.letter)) {
                c.isFirst = true;
                letterList.add(c.letter);
            }
        }

        return items;
    }

    public ArrayList<String> getLetters() {
        return letterList;
    }

    /**
     * 获取姓名首字母，非 A-Z 时返回 "#"
     */
    private String letterOf(String firstname) {
        // Trims and uppercases, then only a single character A–Z passes the match: "b" gives "B",
        // while "Zh" or a Chinese character gives "#". firstname must not be null.
        firstname = firstname.trim();
        String name = firstname.toUpperCase();
        return name.matches("[A-Z]") ? name :"#";
    }

    public ArrayList<String> namesOf(String firstName) {
        // Sorts the list from the data layer in place, single Latin letters first.
        ArrayList<String> values = service.getSurnames(firstName);
        Collections.sort(values, new SpellComparator());
        return values;
    }

    /**
     * Searches the list from the last load and returns the first item whose surname is equal, or
     * -1.
     */
    public int indexOfSurname(String surname) {
        int len = items.size();
        for (int i = 0; i < len; i++) {
            ContactItem item = items.get(i);
            if (item.info.surname.equals(surname)) {
                return i;
            }
        }
        return -1;
    }


    private boolean isLatin(String value) {
        // True only for exactly one ASCII letter.
        return value.matches("[a-zA-Z]");
    }

    public class ContactComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((ContactItem) o1, (ContactItem) o2);
        }

        public int compareItems(ContactItem item1, ContactItem item2) {
            // Both "#": order by full spelling alone.
            if (item1.letter.equals("#") && item2.letter.equals("#")) {
                return item1.info.FullSpell.compareTo(item2.info.FullSpell);
            } else if (!item1.letter.equals("#") && !item2.letter.equals("#")) {
                // 首字母都是 A-Z：先比较首字母，相同时再比较姓或全拼
                if (!item1.letter.equals(item2.letter)) {
                    return item1.letter.compareTo(item2.letter);
                } else {
                    // Same letter: two non-Latin surnames compare with a China-locale collator and
                    // fall back to full spelling when equal; two Latin surnames compare by full
                    // spelling; a Latin surname goes before a non-Latin one.
                    if (!item1.isAlpha && !item2.isAlpha) {
                        // 判断姓是否相同
                        if (!item1.info.surname.equals(item2.info.surname)) {
                            Collator collator = Collator.getInstance(Locale.CHINA);
                            return collator.compare(item1.info.surname, item2.info.surname);
                        } else {
                            return item1.info.FullSpell.compareTo(item2.info.FullSpell);
                        }
                    } else if (item1.isAlpha && item2.isAlpha) {
                        return item1.info.FullSpell.compareTo(item2.info.FullSpell);
                    } else {
                        if (item1.isAlpha) {
                            // 英文优先
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                }
            } else {
                // Exactly one is "#", and the reversed comparison puts it last: for "#" against
                // "B", "B".compareTo("#") is positive, so the "#" item sorts after.
                return item2.letter.compareTo(item1.letter);
            }

        }

    }

    /**
     * 姓氏比较：英文字母优先，其余按中文排序
     */
    public class SpellComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareSpell((String) o1, (String) o2);
        }

        public int compareSpell(String str1, String str2) {
            // Two single Latin letters compare by character code; a Latin one precedes any other
            // string; two non-Latin strings use the China-locale collator.
            if (isLatin(str1) && isLatin(str2)) {
                return str1.compareTo(str2);
            } else if (isLatin(str1) && !isLatin(str2)) {
                return -1;
            } else if (!isLatin(str1) && isLatin(str2)) {
                return 1;
            } else {
                java.text.Collator collator = java.text.Collator.getInstance(Locale.CHINA);
                return collator.compare(str1, str2);
            }
        }

    }
}
