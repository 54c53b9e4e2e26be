package com.ixvivik.qihua.listener;

/** Contact network-state listener slot of QihuaJni (no event is delivered through it). */
public interface PersonNetWorkLitener {
}
