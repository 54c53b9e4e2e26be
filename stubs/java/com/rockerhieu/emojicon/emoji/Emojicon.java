package com.rockerhieu.emojicon.emoji;

import java.io.Serializable;

/**
 * Small working replacement for the emoji keyboard library (com.rockerhieu.emojicon, not served): one emoji character.
 */
public class Emojicon implements Serializable {
	private static final long serialVersionUID = 1L;

	private String emoji;

	private Emojicon() {
	}

	public static Emojicon fromCodePoint(int codePoint) {
		Emojicon emoji = new Emojicon();
		emoji.emoji = new String(Character.toChars(codePoint));
		return emoji;
	}

	public String getEmoji() {
		return emoji;
	}
}
