package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * @brief 播放器实例工厂类
 * 
 */
public class PlayerBaseFactory
{
	/**
	 * @brief 创建系统播放器实例
	 * 
	 * @param handler 主线程
	 * @param view 显示视图
	 */
	public static IPlayerBase CreateSystemMediaPlayer(Context context, Handler handler, IVideoViewBase view)
	{
		IPlayerBase player = new SystemMediaPlayer(context, handler, view);
		return player;
	}

	/**
	 * @brief 创建自研播放器实例
	 * 
	 * @param mainHandler 主线程
	 * @param view 显示视图
	 */
	public static IPlayerBase CreateSelfDevelopedMediaPlayer(Context context, Handler mainHandler, IVideoViewBase view) throws Exception
	{
		IPlayerBase player = new SelfMediaPlayerAdapter(context, mainHandler, view);
		return player;
	}
}
