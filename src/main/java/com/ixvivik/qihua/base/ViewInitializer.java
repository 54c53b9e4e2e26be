/*
 * Four setup steps that the base activity and fragment call in a fixed order.
 */
package com.ixvivik.qihua.base;

public interface ViewInitializer {
    public void initData();

    public void initViewFromXML();

    public void fillView();

    public void initListener();
}
