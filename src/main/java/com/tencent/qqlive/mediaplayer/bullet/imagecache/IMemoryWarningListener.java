/*
 * Declares one callback, onMemoryWarning, which takes no arguments and returns nothing.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

public interface IMemoryWarningListener
{
    public void onMemoryWarning();
}
