/*
 * Exercises SuperDiskInterface against an in-process standin ServiceProcessor, started once for
 * the class on loopback ports that the system picks. The factory test only checks which back end
 * each disk type gets. The link test covers a refused login, a service entry that does not match
 * the requested kind, a good login, and the dead socket after destroyConnection. The image and
 * remote-disk tests mount and unmount, then read back what the processor recorded (its stored
 * image bytes and its event log) and what the PassThroughCommand stub holds for each device.
 */
package com.ibm.asm.remotekvm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import VirtualDrive.Device;
import VirtualDrive.PassThroughCommand;

import com.ibm.asm.bladecenter.remotecontrol.networkservices.AuthCredential;
import com.ibm.asm.bladecenter.remotecontrol.networkservices.InvalidServiceRequestException;
import com.ibm.asm.bladecenter.remotecontrol.networkservices.ServiceEntry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ServiceProcessor;

public class SuperDiskInterfaceTest {

	/**
	 * Started in startServiceProcessor and never closed, so its event log keeps growing across all
	 * tests of the class.
	 */
	private static ServiceProcessor processor;
	private static int port;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServiceProcessor() throws IOException {
		// Port 0 for both services lets the system choose free ports; only the disk port is used
		// here.
		processor = new ServiceProcessor("admin", "secret", 0, 0);
		port = processor.getDiskPort();
	}

	private static AuthCredential login(String password) {
		return new AuthCredential("localhost", "admin", password);
	}

	private static Device device(String pnpId, String path, String serialNumber, int interfaceType) {
		Device device = new Device();
		device.PnpId = pnpId;
		device.FilePathName = path;
		device.SerialNumber = serialNumber;
		device.InterfaceType = interfaceType;
		return device;
	}

	/**
	 * The processor logs each command before it writes the status reply, so after a reply has been
	 * read that command is the last event; an empty log makes this throw
	 * IndexOutOfBoundsException.
	 */
	private static String lastEvent() {
		List<String> events = processor.getEvents();
		return events.get(events.size() - 1);
	}

	@Test
	public void backEndPerDiskType() {
		// An empty device list is enough, since only the class of the returned object is checked;
		// FLOPPY_ON_CARD gets null instead of a back end.
		Vector devices = new Vector();
		assertTrue(SuperDiskInterface.createInstance(SuperDiskInterface.IMAGE_ON_CARD, devices) instanceof ImageInterface);
		SuperDiskInterface flash = SuperDiskInterface.createInstance(SuperDiskInterface.FLASH_ON_CARD, devices);
		assertTrue(flash instanceof DiskInterface);
		assertEquals(SuperDiskInterface.FLASH_ON_CARD, flash.interfaceType);
		assertNull(SuperDiskInterface.createInstance(SuperDiskInterface.FLOPPY_ON_CARD, devices));
	}

	@Test
	public void serviceProcessorLink() throws Exception {
		SuperDiskInterface disk = SuperDiskInterface.createInstance(SuperDiskInterface.REMOTE_DISK, new Vector());
		try {
			// The processor checks the user and password before the service, so a wrong password
			// gives WRONG_LOGIN (5) whatever entry is asked for, and the exception carries that
			// code.
			disk.initConnection(port, login("wrong"), new ServiceEntry("RemoteDisk"));
			fail();
		} catch (InvalidServiceRequestException e) {
			assertEquals(ServiceProcessor.WRONG_LOGIN, e.getRetCode());
		}
		try {
			// the remote disk asks for its own kind of service, which does not serve the card's entry
			disk.initConnection(port, login("secret"), new ServiceEntry("ImageOnCard"));
			fail();
		} catch (IOException e) {
			// With a good login the processor answers UNKNOWN_SERVICE when the entry name is not
			// the one it serves for the requested kind; the test expects a plain IOException
			// there, not the InvalidServiceRequestException of a refused login.
			assertFalse(e instanceof InvalidServiceRequestException);
		}
		disk.initConnection(port, login("secret"), new ServiceEntry("RemoteDisk"));
		// AUTH is the status after a successful handshake, and destroyConnection returns it to
		// DEFAULT_DISK_STATE.
		assertEquals(SuperDiskInterface.AUTH, disk.getCurrentStatus());
		disk.destroyConnection();
		assertEquals(SuperDiskInterface.DEFAULT_DISK_STATE, disk.getCurrentStatus());
		try {
			// sp is the link that initConnection opened; once destroyConnection has run, any
			// command written to it must fail.
			disk.sp.command(new byte[] { SuperDiskInterface.UNMOUNT });
			fail();
		} catch (IOException e) {
			// the socket is closed
		}
	}

	@Test
	public void imageOnCard() throws Exception {
		// Seed 1 gives the same 1000 bytes on every run, written to a temporary file that the
		// single device points at.
		byte[] bytes = new byte[1000];
		new Random(1).nextBytes(bytes);
		File file = folder.newFile("disk.img");
		Files.write(file.toPath(), bytes);
		Vector devices = new Vector();
		devices.add(device("image", file.getPath(), "", 0));
		SuperDiskInterface image = SuperDiskInterface.createInstance(SuperDiskInterface.IMAGE_ON_CARD, devices);
		image.initConnection(port, login("secret"), new ServiceEntry("ImageOnCard"));
		// The processor gathers DATA_WRITE_MSG payloads until the size announced by UPLOAD is
		// reached, so an equal array shows the whole file arrived; the event text shows it
		// received a write-protect flag of 1.
		image.mount(true, port, null);
		assertArrayEquals(bytes, processor.getImage());
		assertEquals("mounted the image, write protected", lastEvent());
		image.umount(true, port);
		assertEquals("unmounted", lastEvent());
		// The processor clears its image only on REMOVE, so the null here shows removeImage sent
		// one.
		image.removeImage(null, true);
		assertNull(processor.getImage());
		image.cleanup();
	}

	@Test
	public void remoteDisk() throws Exception {
		Vector devices = new Vector();
		// Two devices of interface types 3 and 1; only the first has a serial number.
		devices.add(device("pnp0", "/dev/sr0", "SERIAL-NUMBER-0123", 3));
		devices.add(device("pnp1", "/dev/sdb", "", 1));
		SuperDiskInterface disk = SuperDiskInterface.createInstance(SuperDiskInterface.REMOTE_DISK, devices);
		disk.initConnection(port, login("secret"), new ServiceEntry("RemoteDisk"));
		disk.mount(true, port, null);
		// The stub stores the bytes given to SetProperties, and each device ends up with three
		// bytes whose last one is its InterfaceType.
		assertArrayEquals(new byte[] { 3, 3, 3 }, PassThroughCommand.getProperties("pnp0"));
		assertArrayEquals(new byte[] { 3, 3, 1 }, PassThroughCommand.getProperties("pnp1"));
		// The processor reads the MOUNT payload as a drive count, an int LUN state and then ASCII
		// text. The 18-character serial of pnp0 arrives as its first 13 characters, SERIAL-NUMBER.
		assertEquals("mounted 2 drives, LUN state 0x00020001, serial number SERIAL-NUMBER", lastEvent());
		disk.umount(true, port);
		// umount deselects the devices in the stub, which then holds no properties for pnp0.
		assertNull(PassThroughCommand.getProperties("pnp0"));
		disk.cleanup();
		// With no devices the serial number is thirteen zeros, the same length as the cut serial
		// above.
		assertEquals("0000000000000", SuperDiskInterface.createInstance(SuperDiskInterface.REMOTE_DISK, new Vector()).getDeviceSN());
	}
}
