// Stand-in for the account portal, a sign-in web service that cannot be had here: it answers the
// form posts that CameraStep4 makes, from state in memory. It is not the real portal, only enough
// of it for the wizard to run.
//
// Run: java stubs/PortalStandIn.java ADDRESS PORT [EMAIL:PASSWORD]
// The optional account is made at start, so that signing in can be tried.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

public class PortalStandIn {
	private static HashMap<String, String> accounts = new HashMap<String, String>(); // e-mail -> password
	private static HashMap<String, String> sessions = new HashMap<String, String>(); // session -> e-mail
	private static HashMap<String, String> devices = new HashMap<String, String>(); // dlife_no -> e-mail
	
	public static void main(String[] args) throws IOException {
		if (args.length > 2) {
			accounts.put(args[2].substring(0, args[2].indexOf(":")), args[2].substring(args[2].indexOf(":") + 1));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(args[0], Integer.parseInt(args[1])), 0);
		server.createContext("/", PortalStandIn::handle);
		server.start();
		System.out.println("portal stand-in on " + args[0] + ":" + args[1]);
	}
	
	private static synchronized void handle(HttpExchange ex) throws IOException {
		HashMap<String, String> form = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (pair.indexOf("=") > 0) {
				form.put(URLDecoder.decode(pair.substring(0, pair.indexOf("=")), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(pair.indexOf("=") + 1), StandardCharsets.UTF_8));
			}
		}
		String query = ex.getRequestURI().getQuery();
		String route = ex.getRequestURI().getPath() + (query == null ? "" : "?" + query);
		String email = form.get("email");
		String answer;
		if (route.equals("/signin/") && "sign-up".equals(form.get("action"))) {
			if (accounts.containsKey(email)) {
				answer = "An account with this e-mail address already exists.";
			} else {
				accounts.put(email, form.get("password"));
				startSession(ex, email);
				answer = "success:";
			}
		} else if (route.equals("/account/?signin")) {
			if (email != null && accounts.containsKey(email) && accounts.get(email).equals(form.get("password"))) {
				startSession(ex, email);
				answer = "success:";
			} else {
				answer = "fail: wrong e-mail or password";
			}
		} else if (route.equals("/account/?add")) {
			String owner = sessions.get(session(ex.getRequestHeaders().getFirst("Cookie")));
			String number = form.get("dlife_no");
			if (owner == null) {
				answer = "[error]Please sign in first.";
			} else if (devices.containsKey(number) && !devices.get(number).equals(owner)) {
				answer = "[error]This device is already registered with another mydlink account.";
			} else {
				devices.put(number, owner);
				answer = number + ":" + UUID.randomUUID();
			}
		} else {
			answer = "[error]Unknown request.";
		}
		System.out.println(ex.getRequestMethod() + " " + route + " " + (email == null ? "" : email) + " -> " + answer);
		byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
	
	private static void startSession(HttpExchange ex, String email) {
		String id = UUID.randomUUID().toString();
		sessions.put(id, email);
		ex.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/");
	}
	
	private static String session(String cookie) {
		if (cookie == null || cookie.indexOf("session=") < 0) {
			return null;
		}
		String value = cookie.substring(cookie.indexOf("session=") + "session=".length());
		return value.indexOf(";") < 0 ? value : value.substring(0, value.indexOf(";"));
	}
}
