package com.ixvivik.qihua.listener;

/** Progress of an HTTP download: what 0 = content length, 1 = bytes so far, 2 = finished. */
public interface DownloaderLietener {

	void HttpDownLoaderMsg(int what, int value);
}
