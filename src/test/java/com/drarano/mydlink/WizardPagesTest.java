/*
 * Tests pages 2, 3 and 5 against the shared DCPUtility from SetupWizard, fed by FakeCamera, which
 * picks up each command the page leaves and answers through receive. Page 2 is tested by filling
 * its table from the device list and pressing Next. Page 3 is tested by the panel that enterPage
 * picks from the camera's reply and by each password rule. Page 5 is tested by the number it shows
 * from the target's U field. State in the utility carries between tests unless cleared, as
 * FakeCamera's constructor does.
 */
package com.drarano.mydlink;

import static com.drarano.mydlink.PageDriver.all;
import static com.drarano.mydlink.PageDriver.click;
import static com.drarano.mydlink.PageDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.drarano.dcp.DCPMessage;
import com.drarano.dcp.DCPUtility;
import com.drarano.mydlink.ui.DeviceListModel;
import com.drarano.utility.Base64EncoderDecoder;

import java.awt.HeadlessException;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * Pages 2, 3 and 5 on the wizard's own DCPUtility, never started: a FakeCamera answers in place of
 * the sender and the network.
 */
public class WizardPagesTest {
	/**
	 * Any W other than "0" works here, since setting W to "0" is what makes page 2 show its error;
	 * no test here serves this address.
	 */
	private static final String PORTAL = "http://127.0.0.1:9";
	/**
	 * This is the same instance that FakeCamera takes from SetupWizard.
	 */
	private DCPUtility dcp = SetupWizard.getDCPUtility();
	private Base64EncoderDecoder base64 = new Base64EncoderDecoder();
	private FakeCamera camera = null;

	@After
	public void tearDown() {
		// Tests that need no camera leave this null.
		if (camera != null)
			camera.finish();
	}

	/**
	 * The list that page 2 shows once its discovery broadcasts are over. The table joins the page's
	 * tree only in enterPage, after a question dialog that cannot be shown headless.
	 */
	private JTable deviceTable(CameraStep2 page) throws Exception {
		Field field = CameraStep2.class.getDeclaredField("tb_device_list");
		field.setAccessible(true);
		JTable table = (JTable) field.get(page);
		((DeviceListModel) table.getModel()).setDeviceList(dcp.getDeviceList());
		return table;
	}

	@Test
	public void discoveryRepliesFillPage2sTable() throws Exception {
		// Of the four discovery replies the table shows two: the DSM-350 and the reply from
		// FF:FF:FF:FF:FF:FF are left out.
		dcp.clearDeviceList();
		dcp.receive(FakeCamera.event("1;M=02:00:00:00:00:01;D=DCS-930L;G=0;I=169.254.0.11;W=0"));
		dcp.receive(FakeCamera.event("1;M=00:1d:6a:5e:b9:57;D=DSM-350;G=1;I=169.254.0.13;W=0"));
		dcp.receive(FakeCamera.event("1;M=FF:FF:FF:FF:FF:FF;D=ALL;G=1"));
		dcp.receive(FakeCamera.event("1;M=02:00:00:00:00:02;D=DCS-942L;G=1;I=169.254.0.12;W=0"));
		JTable table = deviceTable(new CameraStep2());
		assertEquals(2, table.getRowCount());
		Icon[] icons = new Icon[2];
		// Row order is not assumed: the last digit of the MAC in column 2 tells which camera a row
		// is, and from that the IP expected in column 3.
		for (int row = 0; row < 2; row++) {
			String mac = (String) table.getValueAt(row, 2);
			int n = mac.endsWith("1") ? 0 : 1;
			// Column 0 numbers the rows from 1.
			assertEquals(Integer.toString(row + 1), table.getValueAt(row, 0));
			assertEquals("169.254.0.1" + (n + 1), table.getValueAt(row, 3));
			JLabel cell = (JLabel) table.getCellRenderer(row, 1).getTableCellRendererComponent(table,
					table.getValueAt(row, 1), false, false, row, 1);
			assertEquals(n == 0 ? "DCS-930L" : "DCS-942L", cell.getText());
			icons[n] = cell.getIcon();
		}
		// The two models get different icon objects.
		assertNotSame(icons[0], icons[1]);
	}

	@Test
	public void page2NextAsksTheChosenCameraForItsInfo() throws Exception {
		camera = new FakeCamera("DCS-930L", "", PORTAL);
		CameraStep2 page = new CameraStep2();
		PageDriver driver = new PageDriver(page);
		JTable table = deviceTable(page);
		// With no row selected, Next sends the camera nothing.
		click(page, JButton.class, "Next");
		assertTrue(camera.commands.isEmpty());
		table.setRowSelectionInterval(0, 0);
		click(page, JButton.class, "Next");
		// The info request is class 2 and carries only the chosen camera's M and D.
		assertEquals("2;M=" + FakeCamera.MAC + ";D=DCS-930L", camera.commands.get(0));
		assertEquals(1, driver.next);

		// The camera's next info reply says W=0; the page then opens an error dialog, which throws
		// when headless, and does not move on.
		camera.w = "0";
		try {
			click(page, JButton.class, "Next");
		} catch (HeadlessException e) {
			// the "cannot connect to internet" error dialog
		}
		assertEquals(1, driver.next);
	}

	@Test
	public void page3ShowsThePanelForTheCamerasPassword() {
		camera = new FakeCamera("DCS-930L", "", PORTAL);
		CameraStep3 page = new CameraStep3();
		// With P empty in the reply, enterPage shows the set-password panel; with P set it shows
		// the confirm panel; with no P field at all it shows a network error and disables Next.
		page.enterPage();
		assertTrue(shows(page, "Set your camera's password"));
		camera.p = base64.encode("secret12");
		page.enterPage();
		assertTrue(shows(page, "Confirm your Camera's password"));
		// This drops the P field itself, which the page treats differently from an empty P.
		camera.repliesWithPassword = false;
		page.enterPage();
		assertTrue(shows(page, "Please make sure your camera or computer connect to network before continue!"));
		assertFalse(PageDriver.button(page, JButton.class, "Next").isEnabled());
	}

	@Test
	public void page3ChecksANewPasswordSavesItAndResetsHttp() {
		camera = new FakeCamera("DCS-942L", "", PORTAL);
		CameraStep3 page = new CameraStep3();
		PageDriver driver = new PageDriver(page);
		page.enterPage();
		Vector<JPasswordField> fields = all(page, JPasswordField.class);
		// The cases are an empty password, a mismatch, a quote character, fewer than six
		// characters, and only one letter.
		String[][] cases = {
				{"", "", "Please enter a password for your camera"},
				{"abc123", "abc124", "The passwords don't match. Please try again."},
				{"abc\"123", "abc\"123", "The password has invalid character(s)."},
				{"ab123", "ab123", "Password must be at least 6 characters long and must contain at least 2 letters."},
				{"a12345", "a12345", "Password must be at least 6 characters long and must contain at least 2 letters."}};
		for (String[] c : cases) {
			fields.get(0).setText(c[0]);
			fields.get(1).setText(c[1]);
			click(page, JButton.class, "Next");
			assertTrue(c[2], shows(page, c[2]));
		}
		fields.get(0).setText("abc123");
		fields.get(1).setText("abc123");
		// The camera then answers with its old empty P, so the page reports that saving failed and
		// stays on the page.
		camera.storesPassword = false;
		click(page, JButton.class, "Next");
		assertTrue(shows(page, "There was a problem saving your settings.Click  Next to try again."));
		assertEquals(0, driver.next);

		camera.storesPassword = true;
		click(page, JButton.class, "Next");
		assertEquals(1, driver.next);
		assertEquals(base64.encode("abc123"), camera.p);
		// After a first password is saved, the last command is class 9, which FakeCamera answers
		// with a class-9 reply instead of its info.
		assertEquals("9;M=" + FakeCamera.MAC + ";D=DCS-942L;N=1;L=1", camera.commands.lastElement());
	}

	@Test
	public void page3ConfirmsThePasswordAndCanChangeIt() {
		camera = new FakeCamera("DCS-930L", base64.encode("secret12"), PORTAL);
		CameraStep3 page = new CameraStep3();
		PageDriver driver = new PageDriver(page);
		page.enterPage();
		// The typed password is checked against the Base64 P that the camera reported.
		all(page, JPasswordField.class).get(0).setText("secret13");
		click(page, JButton.class, "Next");
		assertTrue(shows(page, "Incorrect password. Please try again."));

		all(page, JPasswordField.class).get(0).setText("secret12");
		click(page, JCheckBox.class, "I want to change the password");
		// The fields are fetched again after the tick, because the tick adds the new-password
		// fields to the tree at indexes 1 and 2.
		Vector<JPasswordField> fields = all(page, JPasswordField.class);
		fields.get(1).setText("newpass1");
		fields.get(2).setText("newpass2");
		click(page, JButton.class, "Next");
		assertTrue(shows(page, "The passwords don't match. Please try again."));
		assertEquals(0, driver.next);

		fields.get(2).setText("newpass1");
		click(page, JButton.class, "Next");
		assertEquals(1, driver.next);
		assertEquals(base64.encode("newpass1"), camera.p);
		// Changing a confirmed password does not end with a class-9 command, unlike setting a
		// first one.
		assertFalse(camera.commands.lastElement().startsWith("9;"));
	}

	@Test
	public void page3BackGoesToThePreviousPage() {
		// Back needs no camera: pressing it only calls the listener's previous.
		CameraStep3 page = new CameraStep3();
		PageDriver driver = new PageDriver(page);
		click(page, JButton.class, "Back");
		assertEquals(1, driver.previous);
	}

	@Test
	public void page5ShowsTheNumberBeforeTheFirstDot() {
		// Only U matters here; the page shows the text before its first dot.
		dcp.setTargetDeviceInfo(DCPMessage.setMessage("2;M=" + FakeCamera.MAC + ";U=87654321.ab.cd;W=" + PORTAL));
		CameraStep5 page = new CameraStep5();
		page.enterPage();
		assertTrue(shows(page, "87654321"));
	}
}
