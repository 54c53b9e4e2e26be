/*
 * Logs, on any broadcast, whether a user is stored as logged in and, if so, the action and the
 * stored login name; it reads the stored password but takes no further step.
 */
package com.ixvivik.qihua.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;

public class MyBroadcastReceiver extends BroadcastReceiver {	
	
	@Override
	public void onReceive(Context mcontext, Intent intent) {
		if (Save.isLogged(mcontext)) {

				MLog.i("yyy","#################already logined "+intent.getAction());
				String loginname = Save.getUserInforName(mcontext);
				Save.getUserInforPw(mcontext);
				// The name is logged only when it is non-null and non-empty.
				if (loginname != null&&loginname.length()>0) {
					MLog.i("yyy", "#################already logined " + loginname);
					MLog.i("ddddd","reciver start service");
				}
		}else {
			MLog.i("yyy","################# not already logined");
		}	
	}



}
