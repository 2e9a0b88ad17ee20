/*
 * Declares a renderer that draws a danmaku collection onto a displayer, reporting to a DrawTask,
 * with clear and release hooks.
 */
package com.tencent.qqlive.mediaplayer.bullet.ui;

import com.tencent.qqlive.mediaplayer.bullet.data.IDanmakus;
import com.tencent.qqlive.mediaplayer.bullet.logic.DrawTask;
import com.tencent.qqlive.mediaplayer.bullet.paint.IDisplayer;

/**
 * 绘制接口
 *
 */
public interface IRenderer {

    public void draw(IDisplayer disp, IDanmakus danmakus, DrawTask taskListener);
    
    public void clear();
    
    public void release();
    
}
