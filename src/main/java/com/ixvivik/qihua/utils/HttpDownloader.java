/*
 * Fetches URLs over HttpURLConnection, either as one text string or as a file saved under external
 * storage through FileUtils. The file download skips work when the target already exists.
 * Otherwise it opens the stream with getInputStreamFromUrl and hands it to
 * FileUtils.writeToSDFromInput, and both report progress to the same DownloaderLietener. The url
 * field is overwritten by each call on the instance.
 */
package com.ixvivik.qihua.utils;

import android.util.Log;

import com.ixvivik.qihua.listener.DownloaderLietener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpDownloader {
	private URL url = null;
	public HttpDownloader() {
		super();
	}
	
	/**
	 * Lines are joined without their line breaks. On a failure the text read so far is returned,
	 * which is an empty string if the connection never opened.
	 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (MalformedURLException e) {
			Log.e("url", "url -> MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("io", "HttpURLConnection -> IOException");
			e.printStackTrace();
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Returns 1 when the file already exists, 0 when it was written, and -1 when the connection or
	 * the write failed.
	 */
	public int download(DownloaderLietener lietener,String urlStr, String path,
			String fileName) {
		InputStream input = null;
		int code =-1;
		File resultFile = null;
		FileUtils fileUtils = new FileUtils();
		if (fileUtils.isFileExist(path + fileName)) {
			// Code 2 is sent here as well, so listeners see the same completion signal whether or
			// not a download took place.
			lietener.HttpDownLoaderMsg(2, 0);
			code =1;// 文件存在
		} else {
			try {
				
				input = getInputStreamFromUrl(lietener,urlStr);
			} catch (IOException e) {
				e.printStackTrace();
				// Returning here skips code 2, so a listener waiting for completion is not
				// notified when the connection fails.
				return code;
			}
			resultFile = fileUtils.writeToSDFromInput(lietener,path, fileName, input);
			if (resultFile == null) {
				code = -1;
			} else {
				code =0;
			}
		}
		return code;
	}

	public InputStream getInputStreamFromUrl(DownloaderLietener lietener,String urlStr)
			throws IOException {
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setDoInput(true);
		// The request is sent as POST with gzip allowed. setDoOutput must be true for a body,
		// although nothing is written.
		urlConn.setRequestMethod("POST");
		urlConn.setDoOutput(true);
		urlConn.setRequestProperty("Accept-Encoding", "gzip, deflate");
		urlConn.connect();
		InputStream inputStream;
		String encoding = urlConn.getContentEncoding();
		// Only a gzip response is unwrapped. Other encodings such as deflate are returned
		// undecoded.
		if (null != encoding && !"".equals(encoding) && encoding.equals("gzip")) {//如果是gzip的 
			inputStream = new GZIPInputStream(urlConn.getInputStream()); 
		}else{
			inputStream = urlConn.getInputStream();
			// Code 0 carries the content length and is reported only for responses that are not
			// gzip. getContentLength returns -1 when the server sends no length.
			lietener.HttpDownLoaderMsg(0, urlConn.getContentLength());
		} 
		return inputStream;
	}
}
