package com.tencent.moduleupdate;

/**
 * A module waiting for the update CGI: its name and the version in use.
 */
public class ModuleInfo {
	/**
	 * Both fields start as "", so a ModuleInfo that was never set gives empty strings rather than
	 * null.
	 */
	private String moduleNameString = "";
	private String moduleVersionString = "";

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
}
