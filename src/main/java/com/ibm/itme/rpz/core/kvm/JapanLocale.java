package com.ibm.itme.rpz.core.kvm;

import java.awt.event.KeyEvent;

/**
 * The Japanese 109-key layout: its moved punctuation and its input method keys.
 */
public class JapanLocale extends Locale {

	public JapanLocale(Keyboard keyboard) {
		super(keyboard, Keyboard.JAPAN_109_KEY, "Japan 109 key");
		// The input method keys get usages 0x87 to 0x8B, beyond the US table.
		map(KeyEvent.VK_CIRCUMFLEX, 0x2E, KeyEvent.VK_AT, 0x2F, KeyEvent.VK_OPEN_BRACKET, 0x30,
				KeyEvent.VK_CLOSE_BRACKET, 0x32, KeyEvent.VK_COLON, 0x34, KeyEvent.VK_UNDERSCORE, 0x87,
				KeyEvent.VK_KANA, 0x88, KeyEvent.VK_BACK_SLASH, 0x89, KeyEvent.VK_CONVERT, 0x8A,
				KeyEvent.VK_NONCONVERT, 0x8B);
	}
}
