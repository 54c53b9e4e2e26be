package com.ixvivik.qihua.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the ":daemonprocess" process in the keep-alive daemon pair (daemon configuration 2
 * of QIhuaAPP). The daemon library sends to it only to wake the process; nothing is read.
 */
public class Receiver2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
