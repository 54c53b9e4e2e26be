package com.ixvivik.qihua.soft.AllyMeni;

/**
 * One row of qihua_usershow (盟友风采): a member's picture, name, duty, company and industry, and
 * the page opened on tap.
 */
public class AllyInfo {
    public int id;
    public String compName;
    public String userName;
    public String duty;
    public String joinTime;
    public String picture;
    public String bigPicture;
    public String mobile;
    public String industry;
    public String industryName;
    public int sortIndex;
    public String url;
    public String createTime;
}
