package com.tencent.qqlive.mediaplayer.uicontroller;

/**
 * One definition as the controller shows it: its id (e.g. "hd"), the name shown, and whether it
 * is for VIP users.
 */
public class DefnInfoUI {
	/**
	 * mDefn is the id passed back when switching definition; where mDefnShowName is empty, the
	 * controller shows mDefn instead.
	 */
	private String mDefn;
	private String mDefnShowName;
	private boolean mIsVip;

	public String getmDefn() {
		return mDefn;
	}

	public void setmDefn(String defn) {
		mDefn = defn;
	}

	public String getmDefnShowName() {
		return mDefnShowName;
	}

	public void setmDefnShowName(String showName) {
		mDefnShowName = showName;
	}

	public boolean isVip() {
		return mIsVip;
	}

	public void setIsVip(boolean isVip) {
		mIsVip = isVip;
	}
}
