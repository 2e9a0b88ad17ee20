/*
 * Soft reference to a cached bitmap that also keeps its cache key in mURI, so ImageCache can
 * remove the matching map entry once the reference is cleared and queued.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

public class BitmapSoftRef extends SoftReference<Bitmap>
{
    public String mURI = null;

    public BitmapSoftRef(String uri, Bitmap bitmap, ReferenceQueue<Bitmap> queue) {
        super(bitmap, queue);
        mURI = uri;
    }
}
