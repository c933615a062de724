/*
 * Keeps a table from key codes, or from key location and code, to USB usages. The constructor
 * fills it first, and each subclass's map calls override it afterwards. Press and release events
 * look up a usage and update the held state: a modifier bit mask and six key slots, where 0 marks
 * a free slot. Changes to that state send an 8-byte report through the keyboard's protocol.
 */
package com.ibm.itme.rpz.core.kvm;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * A keyboard layout. It turns AWT key events into USB HID keyboard usages by key code (and key
 * location, for right-hand modifiers and the keypad), from the US 104-key table that each layout
 * changes where its keys differ, and sends the boot keyboard report of the keys held.
 */
public abstract class Locale {

	/**
	 * Shifting the location above the key code keeps qualified entries apart from plain ones. For
	 * example, RIGHT | VK_CONTROL maps to 0xE4 while plain VK_CONTROL keeps 0xE0.
	 */
	private static final int RIGHT = KeyEvent.KEY_LOCATION_RIGHT << 16;
	private static final int NUMPAD = KeyEvent.KEY_LOCATION_NUMPAD << 16;

	private Keyboard keyboard;
	private int type;
	private String name;
	// key code, or location << 16 | key code, to usage
	private Map<Integer, Integer> usages = new HashMap<Integer, Integer>();
	private int modifiers;
	/**
	 * Six slots, as in the boot report; a zero entry is free. At most six non-modifier keys are
	 * held at once, and a seventh press is dropped.
	 */
	private int[] keys = new int[6];

	protected Locale(Keyboard keyboard, int type, String name) {
		this.keyboard = keyboard;
		this.type = type;
		this.name = name;
		// Letters run in step in both numberings, VK_A + i mapping to 0x04 + i; Z, with i = 25,
		// gets 0x1D.
		for (int i = 0; i < 26; i++)
			map(KeyEvent.VK_A + i, 0x04 + i);
		// Digits 1 to 9 and keypad 1 to 9 run in step. Digit 0 and keypad 0 fall outside these
		// runs, so they are mapped below to 0x27 and 0x62.
		for (int i = 0; i < 9; i++)
			map(KeyEvent.VK_1 + i, 0x1E + i, KeyEvent.VK_NUMPAD1 + i, 0x59 + i);
		for (int i = 0; i < 12; i++)
			map(KeyEvent.VK_F1 + i, 0x3A + i);
		map(KeyEvent.VK_0, 0x27, KeyEvent.VK_ENTER, 0x28, KeyEvent.VK_ESCAPE, 0x29, KeyEvent.VK_BACK_SPACE, 0x2A,
				KeyEvent.VK_TAB, 0x2B, KeyEvent.VK_SPACE, 0x2C, KeyEvent.VK_MINUS, 0x2D, KeyEvent.VK_EQUALS, 0x2E,
				KeyEvent.VK_OPEN_BRACKET, 0x2F, KeyEvent.VK_CLOSE_BRACKET, 0x30, KeyEvent.VK_BACK_SLASH, 0x31,
				KeyEvent.VK_SEMICOLON, 0x33, KeyEvent.VK_QUOTE, 0x34, KeyEvent.VK_BACK_QUOTE, 0x35,
				KeyEvent.VK_COMMA, 0x36, KeyEvent.VK_PERIOD, 0x37, KeyEvent.VK_SLASH, 0x38, KeyEvent.VK_CAPS_LOCK, 0x39,
				KeyEvent.VK_PRINTSCREEN, 0x46, KeyEvent.VK_SCROLL_LOCK, 0x47, KeyEvent.VK_PAUSE, 0x48,
				KeyEvent.VK_INSERT, 0x49, KeyEvent.VK_HOME, 0x4A, KeyEvent.VK_PAGE_UP, 0x4B, KeyEvent.VK_DELETE, 0x4C,
				KeyEvent.VK_END, 0x4D, KeyEvent.VK_PAGE_DOWN, 0x4E, KeyEvent.VK_RIGHT, 0x4F, KeyEvent.VK_LEFT, 0x50,
				KeyEvent.VK_DOWN, 0x51, KeyEvent.VK_UP, 0x52, KeyEvent.VK_NUM_LOCK, 0x53, KeyEvent.VK_DIVIDE, 0x54,
				KeyEvent.VK_MULTIPLY, 0x55, KeyEvent.VK_SUBTRACT, 0x56, KeyEvent.VK_ADD, 0x57, KeyEvent.VK_NUMPAD0, 0x62,
				KeyEvent.VK_DECIMAL, 0x63, KeyEvent.VK_CONTEXT_MENU, 0x65,
				KeyEvent.VK_CONTROL, 0xE0, KeyEvent.VK_SHIFT, 0xE1, KeyEvent.VK_ALT, 0xE2, KeyEvent.VK_WINDOWS, 0xE3,
				RIGHT | KeyEvent.VK_CONTROL, 0xE4, RIGHT | KeyEvent.VK_SHIFT, 0xE5, RIGHT | KeyEvent.VK_ALT, 0xE6,
				KeyEvent.VK_ALT_GRAPH, 0xE6, RIGHT | KeyEvent.VK_WINDOWS, 0xE7,
				// the keypad with number lock off
				NUMPAD | KeyEvent.VK_ENTER, 0x58, NUMPAD | KeyEvent.VK_END, 0x59, NUMPAD | KeyEvent.VK_DOWN, 0x5A,
				NUMPAD | KeyEvent.VK_PAGE_DOWN, 0x5B, NUMPAD | KeyEvent.VK_LEFT, 0x5C, NUMPAD | KeyEvent.VK_CLEAR, 0x5D,
				NUMPAD | KeyEvent.VK_RIGHT, 0x5E, NUMPAD | KeyEvent.VK_HOME, 0x5F, NUMPAD | KeyEvent.VK_UP, 0x60,
				NUMPAD | KeyEvent.VK_PAGE_UP, 0x61, NUMPAD | KeyEvent.VK_INSERT, 0x62, NUMPAD | KeyEvent.VK_DELETE, 0x63);
	}

	/**
	 * @param keysAndUsages pairs of a key code and the usage that it sends
	 */
	protected void map(int... keysAndUsages) {
		// Later pairs replace earlier ones for the same key, which is how subclasses override the
		// base table. An odd-length argument throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndUsages.length; i += 2)
			usages.put(keysAndUsages[i], keysAndUsages[i + 1]);
	}

	public int getType() {
		return type;
	}

	public String toString() {
		return name;
	}

	public void keyPressed(KeyEvent key) {
		int usage = usage(key);
		// A usage of 0 means the key is not in the table; the event is consumed all the same.
		if (usage != 0)
			usbKeyPress(usage, isModifier(usage));
		key.consume();
	}

	public void keyReleased(KeyEvent key) {
		int usage = usage(key);
		if (usage != 0)
			usbKeyRelease(usage, isModifier(usage));
		key.consume();
	}

	public void keyTyped(KeyEvent key) {
		// The key went with its press.
		key.consume();
	}

	/**
	 * Modifier usages 0xE0 to 0xE7 become bits 0 to 7 of the first report byte; for example, 0xE2
	 * sets bit 2, value 4. Any other key takes the first free slot only if it is not already held,
	 * so a repeated press sends nothing. With no free slot, the press is ignored.
	 */
	public void usbKeyPress(int code, boolean isModifier) {
		if (isModifier)
			setModifiers(modifiers | 1 << (code - 0xE0));
		else if (slot(code) < 0 && slot(0) >= 0) {
			keys[slot(0)] = code;
			sendReport();
		}
	}

	/**
	 * Releasing a key that is not held changes nothing and sends no report.
	 */
	public void usbKeyRelease(int code, boolean isModifier) {
		if (isModifier)
			setModifiers(modifiers & ~(1 << (code - 0xE0)));
		else if (slot(code) >= 0) {
			keys[slot(code)] = 0;
			sendReport();
		}
	}

	/**
	 * Presses the keys in order, then releases them in reverse.
	 */
	public void sendSoftkey(int[] usbcode, boolean[] modifier) {
		// For Ctrl, Alt, Delete the presses send modifiers 1, then 5, then 5 with 0x4C in a slot,
		// and the releases send the reverse. The modifier array needs at least as many entries as
		// usbcode.
		for (int i = 0; i < usbcode.length; i++)
			usbKeyPress(usbcode[i], modifier[i]);
		for (int i = usbcode.length - 1; i >= 0; i--)
			usbKeyRelease(usbcode[i], modifier[i]);
	}

	private int usage(KeyEvent key) {
		// The location-qualified entry wins: a keypad Enter finds NUMPAD | VK_ENTER, 0x58, before
		// plain VK_ENTER, 0x28.
		Integer usage = usages.get(key.getKeyLocation() << 16 | key.getKeyCode());
		if (usage == null)
			usage = usages.get(key.getKeyCode());
		return usage == null ? 0 : usage;
	}

	private static boolean isModifier(int usage) {
		return usage >= 0xE0 && usage <= 0xE7;
	}

	/**
	 * A report goes out only when the mask changes, so pressing an already held modifier sends
	 * nothing.
	 */
	private void setModifiers(int held) {
		if (held != modifiers) {
			modifiers = held;
			sendReport();
		}
	}

	private int slot(int code) {
		for (int i = 0; i < keys.length; i++)
			if (keys[i] == code)
				return i;
		return -1;
	}

	private void sendReport() {
		// Byte 0 holds the modifier bits, byte 1 stays zero, and bytes 2 to 7 hold the six slots
		// in slot order.
		byte[] report = new byte[8];
		report[0] = (byte) modifiers;
		for (int i = 0; i < keys.length; i++)
			report[2 + i] = (byte) keys[i];
		keyboard.getProtocol().sendKeyboardReport(report);
	}
}
