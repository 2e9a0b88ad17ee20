/*
 * Integer codes used by login handling: login kind, entry source, result kinds and error codes,
 * most of the errors in the range 1001 to 1022.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol;

public class LoginConst {

	public static final int FAIL = 1;

	public static final int MGJOR_LOGINTYPE_NONE = 0;
	public static final int MGJOR_LOGINTYPE_WX = 1;
	public static final int MGJOR_LOGINTYPE_QQ = 2;

	public static final int FROM_USER_CENTER = 1;
	public static final int FROM_FRIENDS_RELATION = 2;
	public static final int FROM_HOLLYWOOD = 3;
	public static final int FROM_SHARE_LOGIN = 4;

	/**
	 * The result values are distinct powers of two (1, 2, 4, 8), so each one occupies its own bit.
	 */
	public static final int RESULT_LOGIN_SUCCESS = 1;
	public static final int RESULT_BIND_CONFLICTION = 2;
	public static final int RESULT_MAIN_CONFLICTION = 4;
	public static final int RESULT_LOGIN_FAILED = 8;

	/**
	 * These error codes lie outside the 1001+ range. ERR_LOGIN_TOO_OFTEN_FLAG shares the value 8
	 * with RESULT_LOGIN_FAILED, so a bare 8 does not by itself tell which constant is meant.
	 */
	public static final int ERR_QQ_TOKEN_TOO_OLD = -11;
	public static final int ERR_HEAD_INNER_TOKEN = 102;
	public static final int ERR_HEAD_NEED_CLEAR = 103;
	public static final int ERR_LOGIN_TOO_OFTEN_FLAG = 8;
	public static final int ERR_LOGIN_TOO_OFTEN_CODE = 18;

	public static final int ERR_REQ_PACKAGE = 1001;
	public static final int ERR_TIMEOUT_WXPROXY = 1002;


	public static final int ERR_INVALID_WXTOKEN = 1003;

	public static final int ERR_CREATE_VUSER = 1004;

	/**
	 * The values are not declared in numeric order: ERR_OVERLOAD (1007) comes before
	 * ERR_UPDATE_PROFILE (1006). Check the numbers themselves when adding a code, to avoid
	 * duplicates.
	 */
	public static final int ERR_UPDATE_ID = 1005;
	public static final int ERR_OVERLOAD = 1007;
	public static final int ERR_UPDATE_PROFILE = 1006;
	public static final int ERR_SNS_UPDATE = 1008;

	public static final int ERR_TIMEOUT_M2UREAD = 1009;	
	public static final int ERR_WXPROXY = 1010;
	public static final int ERR_M2UREAD = 1011;
	public static final int ERR_WRITE_UIN = 1012;


	public static final int ERR_GET_VIDEOTOKEN = 1013;
	public static final int ERR_GET_VIDEOTOKEN_TIMEOUT = 1014;

	public static final int ERR_CHECK_VIDEOTOKEN = 1015;
	public static final int ERR_CHECK_VIDEOTOKEN_TIMEOUT = 1016;

	public static final int ERR_GET_WXQQ = 1017;
	
	public static final int ERR_READ_PROFILE_TIMEOUT = 1018;
	public static final int ERR_READ_PROFILE= 1019;
	public static final int ERR_CHECK_PTLOGIN = 1020;
	public static final int ERR_CHECK_PTLOGIN_TIMEOUT = 1021;
	
	public static final int ERR_READ_QQ_PROFILE= 1022;
	
	
}
