package com.tencent.vrmovie;

import com.tencent.httpproxy.ComponentManager;
import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.httpproxy.api.IPlayManager;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The licence check refuses this app's key, so tests of what lies behind it begin behind it: the
 * play manager is entered at its request (startPlay), and the component manager is the one the
 * check would hand out. Everything else is the program's own path.
 */
final class BehindTheLicenceCheck {
	private BehindTheLicenceCheck() {
	}

	static void enter() {
		final IPlayManager playManager = DownloadFacadeOnlyGetUrl.instance();
		IPlayManager behind = (IPlayManager) Proxy.newProxyInstance(BehindTheLicenceCheck.class.getClassLoader(),
				new Class<?>[] {IPlayManager.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("startOnlineOrOfflinePlay")) {
							return ReflectionHelpers.callInstanceMethod(playManager, "startPlay",
									ReflectionHelpers.ClassParameter.from(String.class, args[2]),
									ReflectionHelpers.ClassParameter.from(String.class, args[3]));
						}
						return method.invoke(playManager, args);
					}
				});
		ReflectionHelpers.setStaticField(FactoryManager.class, "playManager", behind);
		ReflectionHelpers.setStaticField(FactoryManager.class, "componentManager", new ComponentManager());
	}

	static void leave() {
		ReflectionHelpers.setStaticField(FactoryManager.class, "playManager", null);
		ReflectionHelpers.setStaticField(FactoryManager.class, "componentManager", null);
	}
}
