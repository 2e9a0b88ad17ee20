/*
 * Forwards its five arguments unchanged to LogUtil.printTag.
 */
package com.tencent.httpproxy;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

public class Utils {
    public static void printTag(String hLsTag, int d, int e,
            String downloaderTag, String string) {
        LogUtil.printTag(hLsTag, d, e, downloaderTag, string);
    }
}
