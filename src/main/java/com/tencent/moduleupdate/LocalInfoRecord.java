package com.tencent.moduleupdate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One cached module as stored in the config file: its version, its folder relative to the storage
 * path, and its files keyed by file name.
 */
public class LocalInfoRecord implements Serializable {
	/**
	 * Records are stored serialized in the config file. Changing this id makes records written
	 * under the old one fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every string starts as "" and every number as 0. A record that was never filled still reads
	 * as empty, not null, unless a setter stores null.
	 */
	private String moduleNameString = "";
	private String moduleVersionString = "";
	private String moduleMD5String = "";
	private String relativePathString = "";
	private int moduleSize = 0;
	private boolean isUpdateOver = false;
	/**
	 * 1 means the files are listed in the file map.
	 */
	private int fileType = 0;
	private int fileNumber = 0;
	/**
	 * Maps each file name to that file's info. The getter returns this live map, so changes made
	 * through it change the record. The setter keeps the caller's map itself.
	 */
	private Map<String, LocalFileInfo> fileInfosMap = new HashMap<String, LocalFileInfo>();

	public String getModuleNameString() {
		return moduleNameString;
	}

	public void setModuleNameString(String moduleNameString) {
		this.moduleNameString = moduleNameString;
	}

	public String getModuleVersionString() {
		return moduleVersionString;
	}

	public void setModuleVersionString(String moduleVersionString) {
		this.moduleVersionString = moduleVersionString;
	}

	public void setModuleMD5String(String moduleMD5String) {
		this.moduleMD5String = moduleMD5String;
	}

	public String getRelativePathString() {
		return relativePathString;
	}

	public void setRelativePathString(String relativePathString) {
		this.relativePathString = relativePathString;
	}

	public void setModuleSize(int moduleSize) {
		this.moduleSize = moduleSize;
	}

	public boolean getIsUpdateOver() {
		return isUpdateOver;
	}

	public void setIsUpdateOver(boolean isUpdateOver) {
		this.isUpdateOver = isUpdateOver;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setFileNumber(int fileNumber) {
		this.fileNumber = fileNumber;
	}

	public Map<String, LocalFileInfo> getFileInfosMap() {
		return fileInfosMap;
	}

	public void setFileInfosMap(Map<String, LocalFileInfo> fileInfosMap) {
		this.fileInfosMap = fileInfosMap;
	}
}
