/*
 * Checks Keyboard by feeding it synthetic AWT key events and soft-key calls, then comparing what
 * it writes through a VideoProtocol into an in-memory stream with the reports the remote console
 * expects. The test object is also the KeyboardListener, so locale and lock-state notifications
 * collect in told in call order. JUnit makes a new instance for each test method, so each test
 * starts with a fresh Keyboard, stream and list. expectReports clears the stream after each check.
 */
package com.ibm.itme.rpz.core.kvm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.itme.rpz.core.listeners.KeyboardListener;

import java.awt.Canvas;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class KeyboardTest implements KeyboardListener {

	private ByteArrayOutputStream sent = new ByteArrayOutputStream();
	private Keyboard keyboard = new Keyboard(new VideoProtocol(sent));
	private List<String> told = new ArrayList<String>();

	public void localeChanged(Locale locale) {
		told.add(locale.toString());
	}

	public void numberLockChanged(boolean numberLock) {
		told.add("num " + numberLock);
	}

	public void capsLockChanged(boolean capsLock) {
		told.add("caps " + capsLock);
	}

	public void scrollLockChanged(boolean scrollLock) {
		told.add("scroll " + scrollLock);
	}

	private static KeyEvent key(int id, int keyCode, int location) {
		// The Canvas is only the required event source; CHAR_UNDEFINED leaves the key code and
		// location as the only inputs the layout can use.
		return new KeyEvent(new Canvas(), id, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED, location);
	}

	private void press(int keyCode, int location) {
		keyboard.keyPressed(key(KeyEvent.KEY_PRESSED, keyCode, location));
		keyboard.keyReleased(key(KeyEvent.KEY_RELEASED, keyCode, location));
	}

	// Each report as the remote console reads it: type, length 8, modifiers, 0 and a key
	private void expectReports(int... modifiersAndKeys) {
		ByteArrayOutputStream reports = new ByteArrayOutputStream();
		// Each pair of ints becomes one 10-byte frame; for example (0, 0x1D) gives
		// KEYBOARD_REPORT_MSG, 8, 0, 0, 0x1D and five zeros, and the pair (0, 0) is the release
		// frame.
		for (int i = 0; i < modifiersAndKeys.length; i += 2)
			reports.write(new byte[] { VideoProtocol.KEYBOARD_REPORT_MSG, 8, (byte) modifiersAndKeys[i], 0,
					(byte) modifiersAndKeys[i + 1], 0, 0, 0, 0, 0 }, 0, 10);
		assertArrayEquals(reports.toByteArray(), sent.toByteArray());
		sent.reset();
	}

	@Test
	public void layoutsAreChosenByTypeAndListenersAreTold() {
		keyboard.addListener(this);
		Locale[] locales = keyboard.getLocales();
		// Types are numbered from 1 in array order, which is why the Japanese layout is picked as
		// JAPAN_109_KEY - 1.
		for (int i = 0; i < locales.length; i++)
			assertEquals(i + 1, locales[i].getType());
		assertEquals("German 105 key", keyboard.setCurrentLocale(Keyboard.GERMAN_105_KEY).toString());
		keyboard.setCurrentLocale(locales[Keyboard.JAPAN_109_KEY - 1]);
		keyboard.setDefaultLocale();
		// setDefaultLocale falls back to the US 104 key layout, and each change, whether made by
		// type, by Locale object or by default, tells the listener the layout's name.
		assertEquals(Arrays.asList("German 105 key", "Japan 109 key", "US 104 key"), told);
		assertEquals(Keyboard.US_104_KEY, keyboard.getCurrentLocale().getType());
	}

	@Test
	public void keyEventsGoThroughTheCurrentLayout() {
		press(KeyEvent.VK_Z, KeyEvent.KEY_LOCATION_STANDARD);
		keyboard.setCurrentLocale(Keyboard.GERMAN_105_KEY);
		press(KeyEvent.VK_Z, KeyEvent.KEY_LOCATION_STANDARD);
		keyboard.setCurrentLocale(Keyboard.FRENCH_105_KEY);
		press(KeyEvent.VK_Z, KeyEvent.KEY_LOCATION_STANDARD);
		// The same VK_Z becomes usage 0x1D on the US layout, 0x1C on the German one and 0x1A on
		// the French one, each press followed by an all-zero release frame.
		expectReports(0, 0x1D, 0, 0, 0, 0x1C, 0, 0, 0, 0x1A, 0, 0);

		// A held modifier repeats its press; the right-hand one is a bit of its own.
		keyboard.keyPressed(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_RIGHT));
		press(KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_RIGHT);
		press(KeyEvent.VK_ENTER, KeyEvent.KEY_LOCATION_NUMPAD);
		// Only one 0x10 frame appears for the two right Control presses, so pressing a held key
		// again adds no frame. Its release then clears the modifiers before numpad Enter goes out
		// as usage 0x58.
		expectReports(0x10, 0, 0, 0, 0, 0x58, 0, 0);

		// An unmapped key and a KEY_TYPED event produce no frame, yet both are marked consumed.
		KeyEvent unknown = key(KeyEvent.KEY_PRESSED, KeyEvent.VK_CONVERT, KeyEvent.KEY_LOCATION_STANDARD);
		KeyEvent typed = new KeyEvent(new Canvas(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'z');
		keyboard.keyPressed(unknown);
		keyboard.keyTyped(typed);
		expectReports();
		assertTrue(unknown.isConsumed() && typed.isConsumed());
	}

	@Test
	public void softKeysPressInOrderAndReleaseInReverse() {
		// The frames trace the order: modifiers 0x01, then 0x05, then 0x05 with usage 0x4C, then
		// 0x4C released, then back to 0x01, then all clear. The modifiers are released in reverse
		// order. The usbKeyPress and usbKeyRelease pair then adds (0, 0x04) and (0, 0).
		keyboard.sendSoftkey(new int[] { 0xE0, 0xE2, 0x4C }, new boolean[] { true, true, false });
		keyboard.usbKeyPress(0x04, false);
		keyboard.usbKeyRelease(0x04, false);
		expectReports(0x01, 0, 0x05, 0, 0x05, 0x4C, 0x05, 0, 0x01, 0, 0, 0, 0, 0x04, 0, 0);
	}

	@Test
	public void remoteLedsSetTheLockStatesAndTryTheLocalLockKeys() throws Exception {
		keyboard.addListener(this);
		// 0x5 has bits 0 and 2 set, which this test expects to mean num lock on, caps lock off and
		// scroll lock on, told to the listener in that order.
		keyboard.setLEDState((short) 0x5);
		// An empty task on the event thread returns only after the tasks queued there before it
		// have run, so notifications that setLEDState posts there are in told by now.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(keyboard.isNumberLock() && !keyboard.isCapsLock() && keyboard.isScrollLock());
		assertEquals(Arrays.asList("num true", "caps false", "scroll true"), told);
		// Tried: set on the host, or refused by it (as X11 does), which turns the support off.
		assertTrue(!keyboard.supportsLockingOps()
				|| Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_NUM_LOCK));
	}

	@Test
	public void keyRepeatReachesTheRemoteConsole() {
		keyboard.setKeyRepeat(true);
		keyboard.setKeyRepeat(false);
		// Each setting is one message: KEY_REPEAT_MSG, length 1, then a flag of 1 or 0.
		assertArrayEquals(new byte[] { VideoProtocol.KEY_REPEAT_MSG, 1, 1, VideoProtocol.KEY_REPEAT_MSG, 1, 0 },
				sent.toByteArray());
	}
}
