/*
 * Defines the calls a player makes to drive a bullet comment overlay. Lifecycle calls follow
 * playback: start, then pause and resume, seek, stop and release. It also covers turning bullets
 * on and off, posting and liking comments, click callbacks and the hosting view. Touch events are
 * forwarded to it.
 */
package com.tencent.qqlive.mediaplayer.bullet.api;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;

public interface IBulletManager {

     /**
      * Takes the player, whether the content is live, and the ViewGroup that will host the
      * bullets.
      */
     void start(TVK_IMediaPlayer iPlayer, boolean isLive, ViewGroup vgContent);

     /**
      * 播放器销毁时调用
      */
     void release();

     /**
      * 播放完成时调用
      */

     void stop();

     /**
      * 暂停时调用
      */

     void pause();

     /**
      * 播放开始继续时调用
      */

     void resume();

     /**
      * 弹幕开关
      */

     void toggle(boolean isScreenEnough);

     /**
      * 播放seek时调用
      */
     void seek(long seekTime);

     /**
      * 弹幕是否打开
      */
     boolean isOpend();

     void changeBulletConfig(int i);

     /**
      * 弹幕提交
      * @param text 文字
      */

     void addComment(String text, String vid);

     /**
      * 弹幕点赞
      */

     void praiseComment(long commentID);

     /**
      * 点击弹幕显示弹幕文字信息
      */

     void setOnDanmakuClickListener(TVK_IMediaPlayer.DanmuCallback callback);

     /**
      * 设置目标ID
      */

     void settargetid(String id);

     View getBulletView();

     /**
      * 弹幕点击事件
      */
     boolean onTouchEvent(MotionEvent event);

}
