package com.ixvivik.qihua.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service of the ":daemonprocess" keep-alive process (daemon configuration 2 of QIhuaAPP). It only
 * has to exist and run in that process; the daemon library watches it.
 */
public class Service2 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
