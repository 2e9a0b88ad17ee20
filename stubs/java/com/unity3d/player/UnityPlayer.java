package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (not part of this project; the real one ships with Unity).
 * UnitySendMessage hands a message to the Unity side: here it is printed and kept, so the example
 * and the tests can read what the Java plug-in told Unity. The soft-input members are the ones
 * SoftInputUpdate calls, so that file compiles as it is.
 */
public class UnityPlayer {

	/** One message sent to a Unity game object. */
	public static final class Message {
		public final String gameObject;
		public final String method;
		public final String arg;

		Message(String gameObject, String method, String arg) {
			this.gameObject = gameObject;
			this.method = method;
			this.arg = arg;
		}

		@Override
		public String toString() {
			return gameObject + "." + method + "(" + arg + ")";
		}
	}

	private static final List<Message> sMessages = new ArrayList<Message>();

	/**
	 * Unity calls the method on the named game object; here nothing runs and any names are
	 * accepted.
	 */
	public static void UnitySendMessage(String gameObject, String method, String arg) {
		Message message = new Message(gameObject, method, arg);
		synchronized (sMessages) {
			sMessages.add(message);
		}
		System.out.println("Unity <- " + message);
	}

	/** The messages sent so far, oldest first; cleared when clear is true. */
	public static List<Message> takeMessages(boolean clear) {
		synchronized (sMessages) {
			List<Message> copy = new ArrayList<Message>(sMessages);
			if (clear) {
				sMessages.clear();
			}
			return copy;
		}
	}

	/** A task the engine runs on its own thread. */
	abstract class d {
		d(byte unused) {
		}

		public abstract void a();
	}

	private String mInputString;
	private boolean mSoftInputOpen = true;

	static void access$12400(UnityPlayer player) {
		player.mInputString = "";
	}

	void nativeSetInputString(String text) {
		mInputString = text;
	}

	void nativeSoftInputClosed() {
		mSoftInputOpen = false;
	}
}
