package com.ixvivik.qihua.notification.screenpopup;

import java.util.List;

/**
 * One kind of in-app popup (see ScreenPopupManager): the unread items waiting to be shown, first
 * item first.
 */
public interface ScreenPopupInterface<T> {
    /**
     * Reloads the unread items from the database and returns them.
     */
    List<T> getDataList();

    int getCount();

    T getFirstData();

    /**
     * Marks the first item seen, opens its detail page and drops it from the queue.
     */
    void switchToDetail(ScreenPopupActivity activity);

    void release();
}
