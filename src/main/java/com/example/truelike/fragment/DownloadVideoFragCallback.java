/*
 * Lets the video list report whether every entry is selected.
 */
package com.example.truelike.fragment;

public interface DownloadVideoFragCallback {
	public void willSelectAll(boolean isSelectAll);
}
