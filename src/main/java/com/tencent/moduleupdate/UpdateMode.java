package com.tencent.moduleupdate;

/**
 * An update offered by the CGI for one module: where to download it, its version and its MD5.
 */
public class UpdateMode {
	/**
	 * Every field starts as "". An offer whose fields were never set reads as empty strings, not
	 * null.
	 */
	private String updateUrl = "";
	private String moduleNameString = "";
	private String moduleVersionString = "";
	private String moduleMD5String = "";
	private String isNeedUpdateString = "";

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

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

	/**
	 * The MD5 of the offered download, kept apart from the MD5 of the copy already cached in a
	 * LocalInfoRecord.
	 */
	public String getModuleMD5String() {
		return moduleMD5String;
	}

	public void setModuleMD5String(String moduleMD5String) {
		this.moduleMD5String = moduleMD5String;
	}

	public void setIsNeedUpdateString(String isNeedUpdateString) {
		this.isNeedUpdateString = isNeedUpdateString;
	}
}
