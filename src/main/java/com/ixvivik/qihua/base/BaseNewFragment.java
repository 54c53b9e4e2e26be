/*
 * Base fragment that, in onCreate, registers on the shared QihuaJni callback list, takes the app's
 * ApprovalDao as mManager and runs initData. The view steps wait until onActivityCreated.
 * Registration is removed in onDetach. Messages posted to mHandler go to handleMessage2.
 */
package com.ixvivik.qihua.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;

public abstract class BaseNewFragment extends Fragment implements ViewInitializer, CommonCallBack {
    public ApprovalDao mManager;
    public QihuaJni mQihuaJni;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleMessage2(msg);
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQihuaJni= QIhuaAPP.getInstance().getQihuaJni();;
        mQihuaJni.addCallback(this);
        mManager= QIhuaAPP.getInstance().getDatabaseHelper();
        // Runs before any view exists, so initData in a fragment must not touch views.
        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view steps run here, after the host activity's onCreate has finished, in the same
        // order the activity uses.
        initViewFromXML();
        fillView();
        initListener();
    }


    @Override
    public void HanderRecvMsg(int msg, int status, int wparam, String lparam, String szSender, String szText) {

    }

    protected void handleMessage2(Message msg) {
    }

    @Override
    public void onDetach() {
        // Counterpart to addCallback in onCreate.
        mQihuaJni.removeCallBack(this);
        super.onDetach();
    }
}
