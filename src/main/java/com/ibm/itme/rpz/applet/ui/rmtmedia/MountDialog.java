/*
 * Lists the device file paths and offers three buttons. Each button runs its work on a new thread
 * and shows the result, or the exception message, in the status line through the event thread.
 * Mount builds and connects a fresh disk interface and keeps it in the disk field. Unmount uses
 * that interface and then cleans it up. Remove reconnects when there is no disk, or when its
 * status is the default state.
 */
package com.ibm.itme.rpz.applet.ui.rmtmedia;

import VirtualDrive.Device;

import com.ibm.asm.bladecenter.remotecontrol.networkservices.AuthCredential;
import com.ibm.asm.bladecenter.remotecontrol.networkservices.ServiceEntry;
import com.ibm.asm.remotekvm.SuperDiskInterface;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Lets a person mount the selected devices on the blade, unmount them and remove an uploaded
 * image. The work runs off the event thread, so that the upload's progress monitor paints and
 * can be cancelled.
 */
public class MountDialog extends JDialog {

	private int diskType;
	private Vector devices;
	private int port;
	private AuthCredential authCred;
	private ServiceEntry entry;
	private SuperDiskInterface disk;
	private JCheckBox writeProtect = new JCheckBox("Write protect");
	private JLabel statusLine = new JLabel(" ");

	public MountDialog(Frame owner, int diskType, Vector devices, int port, AuthCredential authCred,
			ServiceEntry entry) {
		super(owner, "Remote media");
		this.diskType = diskType;
		this.devices = devices;
		this.port = port;
		this.authCred = authCred;
		this.entry = entry;
		JPanel list = new JPanel(new GridLayout(0, 1));
		for (Object device : devices)
			list.add(new JLabel(((Device) device).FilePathName));
		JPanel buttons = new JPanel();
		buttons.add(writeProtect);
		buttons.add(button("Mount", () -> {
			disk = connect();
			// The write protect box is passed as the lock state. The dialog itself is the
			// component that an image upload uses as the parent of its progress monitor.
			disk.mount(writeProtect.isSelected(), this.port, this);
			return "Mounted";
		}));
		buttons.add(button("Unmount", () -> {
			disk.umount(writeProtect.isSelected(), this.port);
			disk.cleanup();
			return "Unmounted";
		}));
		buttons.add(button("Remove", () -> {
			// Unmount closed the connection that the image was uploaded over.
			if (disk == null || disk.getCurrentStatus() == SuperDiskInterface.DEFAULT_DISK_STATE)
				disk = connect();
			disk.removeImage(this, writeProtect.isSelected());
			disk.cleanup();
			return "Removed";
		}));
		add(list, BorderLayout.NORTH);
		add(buttons, BorderLayout.CENTER);
		add(statusLine, BorderLayout.SOUTH);
		pack();
	}

	private SuperDiskInterface connect() throws IOException {
		// Each call builds and connects a new interface from the stored type, devices, port and
		// credentials, so a reconnected disk carries no status from before.
		SuperDiskInterface target = SuperDiskInterface.createInstance(diskType, devices);
		target.initConnection(port, authCred, entry);
		return target;
	}

	private JButton button(String name, final Callable<String> work) {
		JButton button = new JButton(name);
		// Every click starts its own thread, keeping the event thread free to paint. Nothing here
		// stops a second click from starting work while earlier work still runs.
		button.addActionListener(event -> new Thread(() -> {
			String outcome;
			try {
				outcome = work.call();
			} catch (Exception e) {
				// Any exception, checked or unchecked, ends up as its message in the status line.
				outcome = e.getMessage();
			}
			final String shown = outcome;
			SwingUtilities.invokeLater(() -> statusLine.setText(shown));
		}).start());
		return button;
	}
}
