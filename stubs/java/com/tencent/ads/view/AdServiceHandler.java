// Stand-in for the outside ad SDK (com.tencent.ads): the app's handler of ad services; the player only passes it on.
package com.tencent.ads.view;

public interface AdServiceHandler {
}
