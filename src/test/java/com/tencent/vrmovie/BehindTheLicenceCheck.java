package com.tencent.vrmovie;

import com.tencent.httpproxy.ComponentManager;
import com.tencent.httpproxy.IDownloadFacade;
import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.httpproxy.api.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;

import org.robolectric.RuntimeEnvironment;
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
		install(playManager, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				return ReflectionHelpers.callInstanceMethod(playManager, "startPlay",
						ReflectionHelpers.ClassParameter.from(String.class, args[2]),
						ReflectionHelpers.ClassParameter.from(String.class, args[3]));
			}
		});
	}

	/**
	 * With the download proxy's play manager, the one FactoryManager hands out, entered where
	 * PlayManager goes on past the check: the auto facade's startPlayEx_V5, with the same arguments.
	 * The SDK is started first, as the app does before it asks for the play manager.
	 */
	static IPlayManager enterProxy() {
		TVK_SDKMgr.initSdk(RuntimeEnvironment.getApplication(), "YOUR_TVK_APP_KEY", "");
		ReflectionHelpers.setStaticField(FactoryManager.class, "playManager", null);
		final IPlayManager playManager = FactoryManager.getPlayManager();
		final Object facade = ReflectionHelpers.getField(playManager, "mAutoFacade");
		install(playManager, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				return IDownloadFacade.class.getMethod("startPlayEx_V5", method.getParameterTypes()).invoke(facade, args);
			}
		});
		return playManager;
	}

	private static void install(final IPlayManager playManager, final InvocationHandler start) {
		IPlayManager behind = (IPlayManager) Proxy.newProxyInstance(BehindTheLicenceCheck.class.getClassLoader(),
				new Class<?>[] {IPlayManager.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("startOnlineOrOfflinePlay")) {
							return start.invoke(proxy, method, args);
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
