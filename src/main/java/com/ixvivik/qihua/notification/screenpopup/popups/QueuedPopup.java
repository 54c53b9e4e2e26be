package com.ixvivik.qihua.notification.screenpopup.popups;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of a popup kind: the unread items loaded from the database, first item first. Taking
 * an item from the queue marks it seen in the engine.
 */
abstract class QueuedPopup<T> implements ScreenPopupInterface<T> {

    protected ArrayList<T> data = new ArrayList<>();
    protected QihuaJni mQihuaJni;

    protected QueuedPopup() {
        mQihuaJni = QIhuaAPP.getInstance().getQihuaJni();
    }

    /** The unread items of this kind, or null. */
    protected abstract List<T> loadUnread();

    /** Tells the engine the item is seen (SetSeeInfo with this kind's type). */
    protected abstract void markSeen(T item);

    @Override
    public List<T> getDataList() {
        data.clear();
        List<T> list = loadUnread();
        if (list != null) {
            data.addAll(list);
        }
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getFirstData() {
        return data.size() > 0 ? data.get(0) : null;
    }

    /**
     * Drops the first item and marks it seen; null when the queue is empty.
     */
    protected T takeFirst() {
        if (data.isEmpty()) {
            return null;
        }
        T item = data.remove(0);
        markSeen(item);
        return item;
    }

    /**
     * Marks the first item seen and drops it.
     */
    public void close() {
        takeFirst();
    }

    @Override
    public void release() {
        data.clear();
    }
}
