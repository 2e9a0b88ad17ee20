/*
 * Holds one shared BaseConfig and one SceneConfig as static instances and returns one of them by
 * danmaku type: type 10 gets the scene config and any other type gets the base config.
 */
package com.tencent.qqlive.mediaplayer.bullet.data;

public class Config {

	private static BaseConfig baseConfig = new BaseConfig();
	private static SceneConfig sceneConfig = new SceneConfig();
	
	public static BaseConfig getBaseConfig() {
		return baseConfig;
	}
	
	public static BaseConfig getConfig(int DanmakuType) {
		BaseConfig config = null;
		switch (DanmakuType) {
		// scene danmaku type
		case 10:
			config = sceneConfig;
			break;
		default : 
			config = baseConfig;
		}
		return config;
	}
}
