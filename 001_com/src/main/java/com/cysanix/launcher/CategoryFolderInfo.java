package com.cysanix.launcher;

/** A drawer folder made by auto folders for one app category. */
public class CategoryFolderInfo extends FolderInfo {

	public CategoryFolderInfo() {
		isAutoFolder = true;
	}
}
