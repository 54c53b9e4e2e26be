/*
 * Single-user picker that keeps the base class's list and, on a pick, puts the user in the result
 * intent under "user", sets the result code to RESULT_CANCELED and closes.
 */
package com.ixvivik.qihua.components.choose;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.components.choose.single.AbsChooseSingleUserActivity;
import com.ixvivik.qihua.enty.UserInfor;

public class ChooseSingleUserActivity extends AbsChooseSingleUserActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择联系人");
	}
	
	@Override
	protected void onUserSelected(UserInfor user) {
		final Intent intent = new Intent();
		intent.putExtra("user",user);
		setResult(RESULT_CANCELED,intent);
		finish();
	}
	
}
