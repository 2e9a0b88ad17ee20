/*
 * Builds the bullet manager for the requested type, or returns null. The implementation class is
 * loaded by name through reflection and created through its (Context, boolean) constructor.
 * Surface and texture types differ only in the boolean passed: false for surface, true for
 * texture. Callers must handle null in every case: when the player strategy disables bullets, for
 * TYPE_NONE, for an unknown type, or when the class or its constructor cannot be loaded or run.
 */
package com.tencent.qqlive.mediaplayer.bullet.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.lang.reflect.Constructor;

public class BulletManagerFactory {
    public final static int TYPE_NONE = 0;
    public final static int TYPE_SURFACE_BULLET = 1;
    public final static int TYPE_TEXTURE_BULLET = 2;

    /**
     * @param context context
     * @param type    TYPE_NONE , TYPE_SURFACE_BULLET ...
     * @return IBulletManager
     */
    public static IBulletManager createBulletManager(Context context, int type) {
        // This global switch is checked before the type, so no type can create a manager while it
        // is off.
        if (!PlayerStrategy.BULLET_ENABLE) {
            return null;
        }

        switch (type) {
            case TYPE_NONE:
                return null;
            case TYPE_SURFACE_BULLET:
                IBulletManager surfaceBulletManager = null;
                // Throwable is caught, so missing-class, linkage and constructor errors are only
                // logged and turn into a null return.
                try {
                    Class<?> bulletClass = Class.forName("com.tencent.qqlive.mediaplayer.bullet.BulletController");
                    Class<?>[] pType = new Class[] { Class.forName("android.content.Context"), Boolean.TYPE };
                    // getConstructor finds only a public constructor whose parameters are exactly
                    // Context and the primitive boolean.
                    Constructor<?> ctor = bulletClass.getConstructor(pType);
                    Object[] obj = new Object[] { context, false };
                    surfaceBulletManager = (IBulletManager) ctor.newInstance(obj);

                } catch (Throwable e) {
                    LogUtil.printTag("",
                            0,
                            10,
                            "MediaPlayerMgr",
                            "createBulletManager failed, " + e.toString());
                }
                return surfaceBulletManager;
            case TYPE_TEXTURE_BULLET:
                IBulletManager textureBulletManager = null;
                try {
                    Class<?> bulletClass = Class.forName("com.tencent.qqlive.mediaplayer.bullet.BulletController");
                    Class<?>[] pType = new Class[] { Class.forName("android.content.Context"), Boolean.TYPE };
                    Constructor<?> ctor = bulletClass.getConstructor(pType);
                    // The only difference from the surface branch: true is passed as the boolean
                    // argument.
                    Object[] obj = new Object[] { context, true };
                    textureBulletManager = (IBulletManager) ctor.newInstance(obj);

                } catch (Throwable e) {
                    LogUtil.printTag("",
                            0,
                            10,
                            "MediaPlayerMgr",
                            "createBulletManager failed, " + e.toString());
                }
                return textureBulletManager;
            // Unknown type values fall through to the null return below.
            default:
        }
        return null;
    }

}
