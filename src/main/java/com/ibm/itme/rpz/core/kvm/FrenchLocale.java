package com.ibm.itme.rpz.core.kvm;

import java.awt.event.KeyEvent;

/**
 * The French 105-key layout: A and Q, Z and W change places, and M moves beside L.
 */
public class FrenchLocale extends Locale {

	public FrenchLocale(Keyboard keyboard) {
		this(keyboard, Keyboard.FRENCH_105_KEY, "French 105 key");
	}

	/**
	 * Protected so that a layout built on the French one can give its own type and name.
	 */
	protected FrenchLocale(Keyboard keyboard, int type, String name) {
		super(keyboard, type, name);
		// VK_A sends 0x14 and VK_Q sends 0x04, the US usages of Q and A.
		map(KeyEvent.VK_A, 0x14, KeyEvent.VK_Q, 0x04, KeyEvent.VK_Z, 0x1A, KeyEvent.VK_W, 0x1D, KeyEvent.VK_M, 0x33,
				KeyEvent.VK_COMMA, 0x10, KeyEvent.VK_RIGHT_PARENTHESIS, 0x2D, KeyEvent.VK_DEAD_CIRCUMFLEX, 0x2F,
				KeyEvent.VK_DOLLAR, 0x30, KeyEvent.VK_ASTERISK, 0x32, KeyEvent.VK_SEMICOLON, 0x36,
				KeyEvent.VK_COLON, 0x37, KeyEvent.VK_EXCLAMATION_MARK, 0x38, KeyEvent.VK_LESS, 0x64);
	}
}
