package com.tencent.moduleupdate;

import java.io.Serializable;

/**
 * One file of a cached module; stored in the config file with its LocalInfoRecord.
 */
public class LocalFileInfo implements Serializable {
	/**
	 * Fixed at 1, so a stored config file stays readable after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both fields start as "", so a record stored before its setters run holds empty strings, not
	 * nulls.
	 */
	private String fileNamesString = "";
	private String fileVersionString = "";

	public void setFileNamesString(String fileNamesString) {
		this.fileNamesString = fileNamesString;
	}

	public void setFileVersionString(String fileVersionString) {
		this.fileVersionString = fileVersionString;
	}
}
