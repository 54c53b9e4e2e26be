/*
 * Saves downloaded streams under the external storage root and collects office and text documents
 * from directory trees into Document lists. One group of instance methods builds every path by
 * plain concatenation onto SDPATH, so callers pass names that begin with a separator.
 * writeToSDFromInput uses createSDDir and createSdFile, then copies the stream while reporting
 * progress to a DownloaderLietener. Two static methods walk directories recursively and append one
 * Document per matching file to a caller-supplied list.
 */
package com.ixvivik.qihua.utils;

import android.os.Environment;

import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.listener.DownloaderLietener;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtils {
	/**
	 * Root captured once in the constructor; no separator is appended, so with a root of /sdcard
	 * and a name of /qihua/a.txt the full path is /sdcard/qihua/a.txt.
	 */
	private String SDPATH;
	public String Path() {
		return SDPATH;
	}
	public FileUtils() {
		SDPATH = Environment.getExternalStorageDirectory() + "";
	}

	public File createSdFile(String fileName) {
		// createNewFile leaves an existing file untouched, and an IOException is only logged, so
		// the returned File may not exist on disk.
		File file = new File(SDPATH + fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	public File createSDDir(String dirName) {
		File file = new File(SDPATH + dirName);
		file.mkdirs();
		return file;
	}

	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}
	public boolean isFilePathExist(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * path must end with a separator because it is joined directly to fileName. The caller keeps
	 * ownership of input, which is not closed here.
	 */
	public File writeToSDFromInput(DownloaderLietener lietener,String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			// The directory is created first so that creating the file inside it can succeed.
			file = createSdFile(path + fileName);
			output = new FileOutputStream(file);
			byte data[] = new byte[4096]; 
			int count = -1; 
			int len=0;
			while ((count = input.read(data)) != -1) { 
				len+=count;
				output.write(data, 0, count); 
				// The listener gets code 1 with the running byte total after each chunk, for
				// example 4096, 8192 and then 9000 for a 9000-byte stream.
				lietener.HttpDownLoaderMsg(1, len);
			} 
			output.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A read or write failure removes the partial file, and the null return tells callers
			// the write failed.
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Code 2 is sent after the stream is closed, on success and on failure alike.
		lietener.HttpDownLoaderMsg(2, 0);

		return file;

	}
	
	public static String UrlFileName(String urlString){
		if(urlString!=null){
			return urlString.substring(urlString.lastIndexOf("/") + 1);
		}else{
			return urlString;
		}
	}
	
	/** 
	 * 搜索文档文件
	 * @param dir 目录 
	 * @param doccumentFileArray 存储文档文件的集合
	 */
	public static void searchShareDocumentFile(File dir,ArrayList<Document> doccumentFileArray) {
		// Null, missing or non-directory input simply leaves the list unchanged.
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}
		
		/** 
		 * 过滤器 
		 */
		FileFilter filter = new FileFilter() {	
			@Override
			public boolean accept(File pathname) {
				
				return false;
			}
		};
		
		try {
			File[] files = dir.listFiles();
			if (files == null || files.length <= 0) {
				return;
			}
	
			for (File file : files) {
				if (file.isDirectory()) {
					/** 
					 * 递归
					 */
					if (file.canRead()) {
						searchShareDocumentFile(file, doccumentFileArray);
					}
				} else {
					try {
						String strFileName = file.getName().toLowerCase();
						String strFileType = null;
						
						if (strFileName.contains(".")) {
							// The extension is taken from the lower-cased name, so "Report.DOCX"
							// is stored with type "docx" while fileName keeps its original case. A
							// name ending in "." gives an empty type, which matches nothing.
							strFileType = strFileName.substring(strFileName.lastIndexOf(".") + 1, strFileName.length());
						} else {
							strFileType = null;
						}
						
						if (strFileType != null) {
							if ( strFileType.equals("doc") || strFileType.equals("docx") || strFileType.equals("ppt") || strFileType.equals("pptx") ||strFileType.equals("xls") || strFileType.equals("xlsx") || strFileType.equals("pdf") || strFileType.equals("txt")) {
								Document atfi = new Document();
								atfi.fileName = file.getName();
								atfi.filePath = file.getAbsolutePath();
								atfi.fileSize = file.length();
								atfi.fileType = strFileType;
								doccumentFileArray.add(atfi);
								}}	
						}catch (Exception e) {
						e.printStackTrace();
						// A failure on one file is logged and the loop moves on to the next entry.
						continue;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getAllFilePath(String filePath, ArrayList<Document>  filePathList){
		
		// Only entries accepted by FileFilterWord are visited. listFiles returns null for a
		// missing or unreadable path, and the method then returns.
		File[] files = new File(filePath).listFiles(new FileFilterWord());
		if (files == null) {
			return;
		}
		for(int i = 0; i < files.length; i++){
			if(files[i].isDirectory()){
				getAllFilePath(files[i].getPath(), filePathList);
			}else{
				Document document = new Document();
				document.fileName = files[i].getName();
				document.filePath = files[i].getAbsolutePath();
				document.fileSize = files[i].length();
				document.lastmodified = files[i].lastModified();
				// Every collected entry is labelled "doc" whatever its real extension is, and
				// unlike searchShareDocumentFile this method also records lastmodified.
				document.fileType = "doc";
				filePathList.add(document);
			}
		}
	}
	
}
