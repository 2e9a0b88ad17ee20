package com.tencent.qqlive.mediaplayer.report;

import java.util.Properties;

/**
 * Key/value set of one statistics event, handed to the stats SDK through getProperties().
 * Unlike a plain Properties it accepts null values (uin, openid and the like may be unset), which
 * are stored as "" so the key is still reported.
 */
public class ReportProperties {
	private final Properties mProperties = new Properties();

	/**
	 * Starts from a copy of props, so later puts do not change props.
	 */
	public ReportProperties(Properties props) {
		if (props != null) {
			mProperties.putAll(props);
		}
	}

	/**
	 * Numbers are kept as they are, not turned into strings. A null key is ignored.
	 */
	public void put(String key, Object value) {
		if (key == null) {
			return;
		}
		// Properties is a Hashtable, which throws on a null value, so null becomes "".
		mProperties.put(key, value == null ? "" : value);
	}

	/**
	 * Returns the live set, not a copy, so changes made through it are reported.
	 */
	public Properties getProperties() {
		return mProperties;
	}

	@Override
	public String toString() {
		return mProperties.toString();
	}
}
