/*
 * Bundles a soft-keyboard update for the player. When run, it takes the clear path or sets new
 * text, then signals closing if the close code is 1.
 */
package com.unity3d.player;

final class SoftInputUpdate extends UnityPlayer.d
{
	final UnityPlayer player;
	final boolean clear;
	final String text;
	final int closeCode;

	SoftInputUpdate(UnityPlayer player, boolean clear, String text, int closeCode)
	{
		player.super((byte) 0);
		this.player = player;
		this.clear = clear;
		this.text = text;
		this.closeCode = closeCode;
	}

	@Override
	public final void a()
	{
		// A clear request wins over text. Null text with no clear changes nothing.
		if (this.clear) {
			UnityPlayer.access$12400(this.player);
		} else if (this.text != null) {
			this.player.nativeSetInputString(this.text);
		}
		// Checked after the text step, so closing follows any text change. Other codes skip it.
		if (this.closeCode == 1)
			this.player.nativeSoftInputClosed();
	}
}
