package com.ixvivik.qihua.listener;

/** Network comparison listener slot of QihuaJni (no event is delivered through it). */
public interface CompareNetWorkLitener {
}
