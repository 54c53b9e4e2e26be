/*
 * Accepts directories, plus files whose lower-cased names end in .doc or .docx. For example,
 * "Report.DOCX" is accepted, while ".txt" files are rejected.
 */
package com.ixvivik.qihua.utils;

import java.io.File;
import java.io.FileFilter;

public class FileFilterWord implements FileFilter {

	@Override
	public boolean accept(File pathname) {

		if (pathname.isDirectory())
			return true;
		else {
			String fileName = pathname.getName();
			fileName = fileName.toLowerCase();
			boolean bZip = (fileName.endsWith(".doc") || fileName.endsWith(".docx"));
			if (bZip) {
				return true;
			}
		}
		return false;
	}

}
