/*
 * Drives CameraStep4 through sign-in and sign-up against an HTTP server on a free local port; each
 * test puts the answer for each route in answers and reads back what arrived from requests. The
 * FakeCamera's W field points the page at that server, and the camera's info is set as the target
 * device's. The add request therefore carries the camera's number and decoded password, and a
 * successful add then sends G=1 to the camera. The server starts once per class, while the maps,
 * camera and page are rebuilt before each test.
 */
package com.drarano.mydlink;

import static com.drarano.mydlink.PageDriver.all;
import static com.drarano.mydlink.PageDriver.click;
import static com.drarano.mydlink.PageDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarano.dcp.DCPMessage;
import com.drarano.utility.Base64EncoderDecoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Page 4 against a small portal on 127.0.0.1 that gives the answers each test sets, and a
 * FakeCamera for the DCP side.
 */
public class PortalPageTest {
	private static HttpServer portal = null;
	/**
	 * These are static because the handler is; setUp clears both maps so no answer or request
	 * leaks between tests.
	 */
	private static HashMap<String, String> answers = new HashMap<String, String>();
	private static Vector<String> requests = new Vector<String>();
	private FakeCamera camera = null;
	private CameraStep4 page = null;
	private PageDriver driver = null;

	@BeforeClass
	public static void startPortal() throws IOException {
		// Port 0 lets the system pick a free port, which setUp reads back to build the camera's W
		// address.
		portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", PortalPageTest::answer);
		portal.start();
	}

	@AfterClass
	public static void stopPortal() {
		portal.stop(0);
	}

	private static void answer(HttpExchange ex) throws IOException {
		// The key is the path plus "?query", so "/account/?signin" and "/account/?add" share a
		// path and differ only by query.
		String route = ex.getRequestURI().getPath() + (ex.getRequestURI().getQuery() == null ? "" : "?"
				+ ex.getRequestURI().getQuery());
		// Each request is stored as route, body and Cookie header joined by spaces; the assertions
		// rely on those spaces, for example the one after "password=portal12".
		requests.add(route + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + " "
				+ ex.getRequestHeaders().getFirst("Cookie"));
		String answer = answers.get(route);
		// Only answers starting with "success:" set the cookie; the following add request shows it
		// as "sid=42; Path=/", the whole Set-Cookie value.
		if (answer.startsWith("success:"))
			ex.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
		byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	@Before
	public void setUp() {
		answers.clear();
		requests.clear();
		// The password is the standard Base64 of "camera12", which the add request must carry in
		// decoded form.
		camera = new FakeCamera("DCS-930L", new Base64EncoderDecoder().encode("camera12"),
				"http://127.0.0.1:" + portal.getAddress().getPort());
		// as page 3 leaves it
		SetupWizard.getDCPUtility().setTargetDeviceInfo(DCPMessage.setMessage(camera.info()));
		page = new CameraStep4();
		driver = new PageDriver(page);
	}

	@After
	public void tearDown() {
		// This stops the camera thread's polling loop; the thread is a daemon, so it cannot keep
		// the JVM alive either way.
		camera.finish();
	}

	private void signIn(String email, String password) {
		// Index 0 works because PageDriver.all matches exact classes, which keeps the password
		// field out of the JTextField list.
		all(page, JTextField.class).get(0).setText(email);
		all(page, JPasswordField.class).get(0).setText(password);
		click(page, JButton.class, "Next");
	}

	private void signUp(String email, String password, String retyped, String first, String last, boolean terms) {
		// In tree order, the text fields 0 to 2 are e-mail, first name and last name, and the
		// password fields 0 and 1 are password and retype.
		Vector<JTextField> texts = all(page, JTextField.class);
		Vector<JPasswordField> passwords = all(page, JPasswordField.class);
		texts.get(0).setText(email);
		passwords.get(0).setText(password);
		passwords.get(1).setText(retyped);
		texts.get(1).setText(first);
		texts.get(2).setText(last);
		PageDriver.button(page, JCheckBox.class, "I accept").setSelected(terms);
		click(page, JButton.class, "Next");
	}

	@Test
	public void signInAddsTheCameraAndSetsItsRegisteredFlag() {
		answers.put("/account/?signin", "success:");
		answers.put("/account/?add", "12345678:ab-12");
		// Yes takes the existing-account path; the sign-up tests click No instead.
		click(page, JRadioButton.class, "Yes");
		signIn("owner@example.com", "portal12");
		assertEquals(1, driver.next);
		assertEquals("1", camera.g);
		assertTrue(requests.get(0).startsWith("/account/?signin "));
		assertTrue(requests.get(0).contains("&email=owner%40example.com&password=portal12 "));
		assertTrue(requests.get(1).startsWith("/account/?add "));
		// dlife_no is the 8 digits before the first dot of the camera's U=12345678.test, and the
		// add request carries the session cookie set at sign-in.
		assertTrue(requests.get(1).contains("&dlife_no=12345678&device_password=camera12 sid=42; Path=/"));
	}

	@Test(timeout = 30000)
	public void signInShowsEachFailure() {
		click(page, JRadioButton.class, "Yes");
		// This address has no dot and letters after the '@', so the page shows its format message
		// instead of the portal's.
		signIn("owner@example", "portal12");
		assertTrue(shows(page, "Please make sure you enter your e-mail address and password correctly."));
		answers.put("/account/?signin", "fail: no such account");
		signIn("owner@example.com", "portal13");
		assertTrue(shows(page, "Invalid e-mail and password combination."));

		answers.put("/account/?signin", "success:");
		// Each add error is a bracketed code plus text: codes 1 and 2 show the portal's text,
		// while code 3 shows a fixed message.
		String[][] cases = {
				{"[1]This device is already registered with another mydlink account.",
						"This device is already registered with another mydlink account."},
				{"[2]No more than 99 devices.", "No more than 99 devices."},
				{"[3]Try later.", "Add device error."}};
		for (String[] c : cases) {
			answers.put("/account/?add", c[0]);
			signIn("owner@example.com", "portal12");
			assertTrue(c[1], shows(page, c[1]));
		}
		// added, but the camera never takes G=1
		answers.put("/account/?add", "12345678:ab-12");
		// The camera keeps G=0, so even after a successful add the page reports a lost connection
		// and does not move on.
		camera.storesRegisteredFlag = false;
		signIn("owner@example.com", "portal12");
		assertTrue(shows(page, "Lost connection with your device."));
		assertEquals(0, driver.next);
		assertEquals("0", camera.g);
	}

	@Test
	public void signUpMakesTheAccountThenAddsTheCamera() {
		answers.put("/signin/", "success:");
		answers.put("/account/?add", "12345678:ab-12");
		click(page, JRadioButton.class, "No");
		signUp("new@example.com", "portal12", "portal12", "Ada", "Lovelace", true);
		assertEquals(1, driver.next);
		assertEquals("1", camera.g);
		assertTrue(requests.get(0).startsWith("/signin/ "));
		// The form is URL-encoded, so '@' arrives as %40, and the fields come in this fixed order.
		assertTrue(requests.get(0).contains("&action=sign-up&accept=accept&email=new%40example.com&password=portal12"
				+ "&password_verify=portal12&name_first=Ada&name_last=Lovelace "));
		// The add request carries the cookie that the sign-up answer set.
		assertTrue(requests.get(1).endsWith(" sid=42; Path=/"));
	}

	@Test(timeout = 30000)
	public void signUpChecksEachFieldAndShowsThePortalsError() {
		click(page, JRadioButton.class, "No");
		String[][] cases = {
				{"", "portal12", "portal12", "Ada", "Lovelace", "Please enter your mydlink signin e-mail address."},
				{"a@example.com", "", "portal12", "Ada", "Lovelace", "Please enter your password."},
				{"a@example.com", "portal12", "", "Ada", "Lovelace", "Please retype your password."},
				{"a@example.com", "portal12", "portal12", "", "Lovelace", "Please enter your first name."},
				{"a@example.com", "portal12", "portal12", "Ada", "", "Please enter your last name."},
				{"a@example", "portal12", "portal12", "Ada", "Lovelace", "Invalid email address."},
				{"a@example.com", "portal12", "portal13", "Ada", "Lovelace", "Passwords don't match"},
				{"a@example.com", "port1", "port1", "Ada", "Lovelace", "Invalid Password"},
				{"a@example.com", "portal 12", "portal 12", "Ada", "Lovelace", "The password has invalid character(s)."}};
		// Each case has one bad field, with all other fields valid, plus the message expected for
		// it.
		for (String[] c : cases) {
			signUp(c[0], c[1], c[2], c[3], c[4], true);
			assertTrue(c[5], shows(page, c[5]));
		}
		signUp("a@example.com", "portal12", "portal12", "Ada", "Lovelace", false);
		assertTrue(shows(page, "You must accept the terms and conditions to continue."));
		// No case, and not the unticked terms either, sent anything to the server.
		assertTrue(requests.isEmpty());

		// A non-success answer from the sign-up route is shown as the page's message, word for
		// word.
		answers.put("/signin/", "This e-mail address already has an account.");
		signUp("a@example.com", "portal12", "portal12", "Ada", "Lovelace", true);
		assertTrue(shows(page, "This e-mail address already has an account."));

		answers.put("/signin/", "success:");
		answers.put("/account/?add", "12345678:ab-12");
		camera.storesRegisteredFlag = false;
		signUp("a@example.com", "portal12", "portal12", "Ada", "Lovelace", true);
		assertTrue(shows(page, "Lost connection with your device."));
		assertEquals(0, driver.next);
	}
}
