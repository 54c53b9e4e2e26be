/*
 * Holds one group's path, title and count, which PhotoGridAdapter shows as the thumbnail source,
 * the title text and the count text.
 */
package com.ixvivik.qihua.components.photo;

public class PhotoGroup {

	private String path;
	private String title;
	private int count;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
