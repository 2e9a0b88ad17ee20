package com.tencent.qqlive.mediaplayer.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The licence: an app key is "PAYLOAD.SIGNATURE", both URL-safe Base64, where the payload is
 * "packageName;channelId;configId" signed (SHA256withRSA) by the SDK's issuer. A key is accepted
 * only when the signature verifies against the issuer's public key below and the package name is
 * the app's own. The ids that come with an accepted key are the channel id (sent as app_id in
 * module updates, a number) and the config id (sent as confid); without one both stay "0".
 */
public class AppKeyManager {
	private static final String FILE_NAME = "AppKeyManager.java";
	private static final String TAG = "MediaPlayerMgr";

	/**
	 * A DER public key in standard Base64, decoded with Base64.DEFAULT rather than the URL-safe
	 * flags used for app keys.
	 */
	private static final String ISSUER_PUBLIC_KEY =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3/3XgpWHWpRHSlV/tlGzOY+o5QZneWB8YpC5Q4cZ5dCbg6YfYJkO4Uugs65LpMEVu3eQbDS9xfORL97/j/b5sNOalNhjueHH/Oaytamb8kr8oXBGZxAWQoUhKwJ1HH0WdwUUbypBTCdW7Boga7bgOcV5YPuN/RQim07xknb+PmNulWxyBLjCvAoOXaYei7iE4wDSOjzSlOs4/cHQ9MHIAtHPVzyb7nlv91Q5Xmy908PWreV1mfglCRZFGTuQ38QbSZCQUiLlip9l0fFhK8YwoerDG8X/EznRxJtyMmtJqAXtTt7bUtrSA/7W73MbVAs81mDDLfUovTXmpTDLKYmaRQIDAQAB";
	private static final String DEFAULT_ID = "0";

	private static String sChannelId = DEFAULT_ID;
	private static String sConfigId = DEFAULT_ID;
	private static boolean sAuthorized = false;

	/**
	 * Checks appKey for the app of context; the answer stays until the next check.
	 */
	public static synchronized boolean checkAppKey(Context context, String appKey) {
		// Reset first, so a refused or failing check never leaves an earlier key's ids or
		// authorization in place.
		sAuthorized = false;
		sChannelId = DEFAULT_ID;
		sConfigId = DEFAULT_ID;
		try {
			// A null or empty key becomes zero parts. The dot is escaped because split takes a
			// regex. "A.B.C" gives 3 parts and "A." gives 1, since split drops trailing empty
			// strings, and both are refused.
			String[] parts = TextUtils.isEmpty(appKey) ? new String[0] : appKey.split("\\.");
			if (context == null || parts.length != 2) {
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, "app key refused: not a key");
				return false;
			}
			// Invalid Base64 throws IllegalArgumentException, which ends in the catch below with
			// the reset values.
			byte[] payload = Base64.decode(parts[0], Base64.URL_SAFE | Base64.NO_WRAP);
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(issuerKey());
			// The signature covers the raw payload bytes, before they are decoded and split into
			// fields.
			verifier.update(payload);
			// split drops trailing empty strings, so "pkg;7;" gives 2 fields and is refused.
			String[] fields = new String(payload, "UTF-8").split(";");
			// All three checks must pass: the signature verifies, there are exactly 3 fields, and
			// the first field equals this app's package name.
			if (!verifier.verify(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP)) || fields.length != 3
					|| !fields[0].equals(context.getPackageName())) {
				LogUtil.printTag(FILE_NAME, 0, 10, TAG, "app key refused: not issued for " + context.getPackageName());
				return false;
			}
			// The ids are stored only after every check has passed.
			sChannelId = fields[1];
			sConfigId = fields[2];
			sAuthorized = true;
		} catch (Exception e) {
			LogUtil.printTag(FILE_NAME, 0, 10, TAG, "app key refused: " + e.toString());
		}
		return sAuthorized;
	}

	/**
	 * Synchronized with checkAppKey, so this never reads a check that is still in progress.
	 */
	public static synchronized boolean isAuthorized() {
		return sAuthorized;
	}

	/**
	 * The issuer key is parsed again on every check.
	 */
	private static PublicKey issuerKey() throws Exception {
		byte[] encoded = Base64.decode(ISSUER_PUBLIC_KEY, Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}

	/**
	 * "0" until a key is accepted, and again after any refused check.
	 */
	public static String getChannelId() {
		return sChannelId;
	}

	public static String getConfigId() {
		return sConfigId;
	}
}
