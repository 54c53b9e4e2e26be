package com.ixvivik.qihua.fragmentTab.menu;

/**
 * One icon of the apps tab grid. SoftFragment opens the screen that belongs to iconName;
 * MenuOrderManager saves the grid order by iconName.
 */
public class MenuItem2 {

    /** Key of the entry, for example "icon_gonggao". */
    public String iconName;
    /** Label under the icon. */
    public String title;
    /** Icon drawable. */
    public int iconRes;

    public MenuItem2(String iconName, String title, int iconRes) {
        this.iconName = iconName;
        this.title = title;
        this.iconRes = iconRes;
    }
}
