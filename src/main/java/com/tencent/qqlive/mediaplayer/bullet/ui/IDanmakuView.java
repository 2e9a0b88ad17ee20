package com.tencent.qqlive.mediaplayer.bullet.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.tencent.qqlive.mediaplayer.bullet.data.BaseDanmakuParser;
import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;
import com.tencent.qqlive.mediaplayer.bullet.logic.DrawHandler;
import com.tencent.qqlive.mediaplayer.bullet.logic.OnDanmakuClickListener;

/**
 * THREAD_TYPE values are identifiers, not a priority scale: normal is 0, main thread 1, high 2,
 * low 3. Compare them only for equality. Time arguments of seekTo and showAndResumeDrawTask are
 * boxed Long.
 */
public interface IDanmakuView {
    /**
     * 默认的绘制线程
     */
    public final static int THREAD_TYPE_NORMAL_PRIORITY = 0;
    /**
     * 高优先级绘制线程
     */
    public final static int THREAD_TYPE_HIGH_PRIORITY = 2;
    /**
     * 低优先级绘制线程
     */
    public final static int THREAD_TYPE_LOW_PRIORITY = 3;
    /**
     * 在主线程绘制 
     */
    public final static int THREAD_TYPE_MAIN_THREAD = 1;

    /**
     * 准备弹幕绘制
     */
    void prepare();

    /**
     * 开始绘制,在必要的初始化完成后调用
     */
    void start();
    
    /**
     * 开始绘制
     * @param postion
     */
    void start(long postion);
    
    /**
     * 暂停定时器
     */
    void pause();
    /**
     * 恢复定时器
     */
    void resume();

    /**
     * 跳转绘制时间
     * @param msec
     */
    void seekTo(Long msec);

    /**
     * 退出绘制线程并释放资源
     */
    void release();

    /**
     * 弹幕当前时间是否已准备好,即:定时器开始递增后
     * @return
     */
    boolean isViewReady();
    
    /**
     * 弹幕准备完成,可接收任意时间的弹幕
     * @return
     */
    boolean isPrepared();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 使View的内容失效,强制刷新并重新排版
     */
    public void requestlayout();
    
    /**
     * 清除所有绘制在屏幕上的弹幕
     * @param removeFromCache true则清空弹幕缓存
     */
    public void clear(boolean removeFromCache);
    
    /**
     * 设置回调
     * @param callback
     */
    public void setCallback(DrawHandler.Callback callback);

    /**
     * 获取view的可视状态
     * @see View#getVisibility()
     * @return
     */
    public int getVisible();

    /**
     * 设置view的可视状态
     * @see View#setVisibility(int)
     * @param visibility
     */
    public void setVisible(int visibility);

    /**
     * 显示View,必要时重启绘制线程
     */
    public void show();
    /**
     * 隐藏View
     */
    public void hide();

    /**
     * 添加一条弹幕
     * @param danmaku
     */
    void addDanmaku(BaseDanmaku danmaku);

    /**
     * 添加一条弹幕到屏幕上进行绘制,不进行缓存
     * @param danmaku
     */
    public void addDanmakuNow(BaseDanmaku danmaku);

    public void setParser(BaseDanmakuParser parser);
    /**
     * 是否显示中
     * @return
     */
    public boolean isShown();

    /**
     * 切换显示状态
     */
    public void toggle(); 
    
    /**
     * 绘制下一帧
     * @return
     */
    public long drawDanmakus(); 
    
    /**
     * 使当前时间暂停,直到调用start之后时间才会继续
     */
    public long hideAndPauseDrawTask();	
    
    /**
     * 弹幕开始显示,并使当前时间继续
     * @param fromTime 显示当前弹幕时间
     */
    public void showAndResumeDrawTask(Long fromTime);

    /**
     * 获取contex
     * @return
     */
    public Context getContext();

    /**
     * These match View.getWidth() and View.getHeight(), as do getContext() and isShown(). An
     * Android View subclass satisfies them by inheritance; touch goes through onTouchEv so it does
     * not clash with View.onTouchEvent.
     */
    public int getWidth();
    public int getHeight();
    /**
     * touch事件处理
     * @param event
     * @return
     */
    public boolean onTouchEv(MotionEvent event);
    /**
     * 设置弹幕点击事件监听
     * @param listener
     */
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener);
    
}
