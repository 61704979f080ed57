package ru.galtavan.mobapp.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the shop's backend, which cannot be had here: a small HTTP server on 127.0.0.1 that
 * answers the paths ru.galtavan.mobapp.server.Server calls (see routes.txt) under {@link #PATH},
 * with JSON shaped as the app's models, computed from data.json and the state kept in memory.
 * Errors are HTTP 200 with {"exception", "message"}; the session is the JSESSIONID cookie.
 * Start: {@code BackendServer.start(0)} (any free port) and point the system property
 * galtavan.api.url at {@link #baseUrl()}; or run {@link #main} with an optional port.
 */
public final class BackendServer {

	public static final String PATH = "/api/u/v1_0/app/";
	private static final String COOKIE = "JSESSIONID";

	private interface Handler {
		Object handle(Req r);
	}

	private static final class Route {
		final String method;
		final String[] parts;
		final boolean user;
		final Handler handler;

		Route(String method, String path, boolean user, Handler handler) {
			this.method = method;
			this.parts = path.split("/");
			this.user = user;
			this.handler = handler;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newSingleThreadExecutor();
	private final Backend b;
	private final List<Route> routes = new ArrayList<Route>();

	private BackendServer(HttpServer http, Backend backend) {
		this.http = http;
		this.b = backend;
		routes();
		http.createContext(PATH, this::exchange);
		http.createContext(Docs.PATH, new Docs(backend)::exchange);
		backend.docs = "http://127.0.0.1:" + http.getAddress().getPort() + Docs.PATH;
		http.setExecutor(pool);
	}

	public static BackendServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			BackendServer server = new BackendServer(http, new Backend(Data.load()));
			http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The API base URL (for the system property galtavan.api.url), ending with '/'. */
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + PATH;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Runs the action while no request is answered (they wait, as on a network slower than the screen). */
	public void whileHeld(Runnable action) {
		synchronized (b) {
			action.run();
		}
	}

	/** The last SMS code sent to a phone (10 digits), as a person would read it on the phone; null if none. */
	public String lastSmsCode(String phone) {
		synchronized (b) {
			return b.lastSms.get(Backend.phone(phone));
		}
	}

	/** The code of the last image captcha, as a person would read it on the screen; null if none. */
	public String lastCaptchaCode() {
		synchronized (b) {
			return b.lastCaptcha;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Backend replacement listening: -Dgaltavan.api.url=" + server.baseUrl());
		Thread.currentThread().join();
	}

	/* ------------------------------------------------------------------ routes (routes.txt) */

	private void on(String method, String path, Handler h) {
		routes.add(new Route(method, path, false, h));
	}

	private void user(String method, String path, Handler h) {
		routes.add(new Route(method, path, true, h));
	}

	private void routes() {
		Catalog c = b.c;
		on("POST", "auth/partner", b::partnerLogin);
		on("GET", "cities", r -> b.cities());
		on("GET", "cities/guess", b::guessCity);
		on("POST", "cities/select", b::selectCity);
		on("POST", "auth/email", b::emailLogin);
		on("POST", "auth/token", b::tokenLogin);
		on("POST", "auth/token/register", b::tokenRegister);
		on("POST", "auth/logout", b::logout);
		user("GET", "user", r -> b.userJson(r.s));
		on("POST", "user/register", b::register);
		on("POST", "user/password/remind", b::remindPassword);
		user("PUT", "user", b::updateUser);
		user("POST", "user/email/code", b::emailCode);
		user("POST", "user/email/confirm", b::confirmEmail);
		user("POST", "user/phone/code", b::phoneCode);
		user("POST", "user/phone/new-code", b::newPhoneCode);
		user("POST", "user/phone/confirm", b::confirmNewPhone);
		user("GET", "user/participation", b::participation);
		user("GET", "contractors", b::contractors);
		user("POST", "contractors/select", b::selectContractor);
		user("GET", "contractors/find", b::findContractor);
		user("POST", "contractors", b::addContractor);
		user("GET", "bonus", r -> Backend.result(b.bonus(r.s.user)));
		user("GET", "bonus/history", b::bonusHistory);
		on("GET", "auth/task", b::task);
		on("GET", "auth/captcha", b::captcha);

		on("GET", "catalog/categories", r -> b.mainCategories());
		on("GET", "catalog/subcategories", b::subCategories);
		on("GET", "catalog/discount/categories", r -> c.children(0, true));
		on("GET", "catalog/discount/subcategories", r -> c.discountLeaves(b.category(r).id));
		on("GET", "catalog/popular", r -> b.popular());
		on("GET", "catalog/breadcrumbs", r -> c.breadcrumbs(b.category(r).id));
		on("GET", "catalog/category-info", r -> c.categoryInfo(b.category(r), new Catalog.Query(r.q), r.s));
		on("GET", "catalog/discount-info", b::discountInfo);
		on("GET", "search", r -> c.search(new Catalog.Query(r.q), r.s));
		on("GET", "promo/banners", r -> b.banners());
		on("GET", "promo/top", b::top);
		on("GET", "promo/item-of-the-day", b::itemOfTheDay);
		on("GET", "promo/super-price", r -> b.superPrice(r, false));
		on("GET", "promo/new", r -> b.superPrice(r, true));
		on("GET", "promo/main-page", b::mainPage);
		on("GET", "actions/categories", r -> b.actionCategories());
		on("GET", "actions", b::actions);
		on("GET", "actions/{alias}", b::actionByAlias);

		on("GET", "items", r -> c.items(c.goods(Catalog.ids(r.str("ids"))), r.s));
		on("GET", "items/{id}", r -> c.item(c.good(r.num("id")), r.s));
		on("GET", "items/{id}/breadcrumbs", r -> c.breadcrumbs(c.good(r.num("id")).cat));
		on("GET", "items/{id}/characteristics", r -> c.characteristics(c.good(r.num("id"))));
		on("GET", "items/{id}/discount-photo", b::discountPhoto);
		on("GET", "items/{id}/instructions", b::instructions);
		on("GET", "items/{id}/video", b::video);
		on("GET", "items/{id}/availability", r -> c.availability(c.good(r.num("id")), r.s));
		on("GET", "items/{id}/reviews", b::reviews);
		user("POST", "items/{id}/reviews", b::addReview);

		on("GET", "basket", b::basket);
		on("POST", "basket/add", r -> b.addToBasket(r, 1));
		on("POST", "basket/subtract", r -> b.addToBasket(r, -1));
		on("DELETE", "basket", b::deleteFromBasket);
		on("POST", "basket/availability", b::checkAvailability);
		on("POST", "basket/availability/shops", b::checkShops);
		on("GET", "shops", b::shops);
		on("GET", "shops/{id}", b::shop);
		on("POST", "orders", b::pickupOrder);
		on("POST", "orders/sms", b::resendCode);
		on("POST", "orders/delivery", b::deliveryOrder);
		user("GET", "addresses", b::addresses);
		user("POST", "addresses", b::addAddress);
		user("POST", "addresses/delete", b::deleteAddress);
		on("GET", "autocomplete/cities", b::cityNames);
		on("GET", "autocomplete/streets", b::streets);
		on("GET", "autocomplete/homes", b::houses);
		on("POST", "delivery/tariffs", b::tariffs);
		on("POST", "delivery/lifting", b::liftingInfo);

		user("GET", "bookmarks/lists", b::bookmarkLists);
		user("GET", "bookmarks", b::bookmarks);
		user("PUT", "bookmarks", r -> b.addBookmarks(r, 0));
		user("DELETE", "bookmarks", r -> b.removeBookmarks(r, null));
		user("DELETE", "bookmarks/lists/{listId}/items", r -> b.removeBookmarks(r, r.num("listId")));
		user("POST", "bookmarks/lists/{listId}/items", r -> b.addBookmarks(r, r.num("listId")));
		on("GET", "comparison/groups", b::compareGroups);
		on("GET", "comparison/goods", b::compareGoods);
		on("GET", "comparison/ids", r -> new ArrayList<Integer>(r.s.compare()));
		on("GET", "comparison/info", b::compareInfo);
		on("POST", "comparison/items", b::compareAdd);
		on("DELETE", "comparison/items", b::compareRemove);
		on("DELETE", "comparison/groups/{groupId}", b::compareRemoveGroup);

		user("GET", "orders/current", r -> b.orderList(r, "waiting", "confirmed"));
		user("GET", "orders/completed", r -> b.orderList(r, "issued", "canceled"));
		user("GET", "orders/unredeemed", r -> b.orderList(r, "expired"));
		on("GET", "orders/{orderId}", r -> b.orderJson(b.findOrder(r)));
		on("PUT", "orders/{orderId}/prolong", b::prolong);
		on("POST", "orders/{orderId}/cancel", b::cancel);
		user("GET", "feedback", b::feedbackHistory);
		on("POST", "feedback", b::sendFeedback);
		on("GET", "feedback/{claimId}", b::feedbackInfo);
		on("GET", "feedback/{claimId}/hash", b::feedbackHash);
		on("POST", "feedback/{claimId}/messages", b::nextFeedback);
		on("POST", "feedback/{claimId}/rating", b::rateFeedback);
		on("GET", "pages", b::pages);
		on("GET", "pages/privacy-policy", r -> Data.m("body", b.d.privacyPolicy));
		on("GET", "pages/{id}", b::page);
	}

	/* ------------------------------------------------------------------ HTTP */

	/** The route for a method and path; literal segments win over {parameters} (e.g. orders/current over orders/{orderId}). */
	private Route route(String method, String[] parts, Map<String, String> params) {
		Route best = null;
		int bestLiterals = -1;
		for (Route r : routes) {
			if (!r.method.equals(method) || r.parts.length != parts.length) continue;
			int literals = 0;
			boolean ok = true;
			for (int i = 0; i < parts.length && ok; i++) {
				if (r.parts[i].startsWith("{")) continue;
				ok = r.parts[i].equals(parts[i]);
				literals++;
			}
			if (ok && literals > bestLiterals) {
				best = r;
				bestLiterals = literals;
			}
		}
		if (best != null) {
			for (int i = 0; i < parts.length; i++) if (best.parts[i].startsWith("{")) params.put(best.parts[i].substring(1, best.parts[i].length() - 1), parts[i]);
		}
		return best;
	}

	private void exchange(HttpExchange ex) throws IOException {
		String answer;
		int status = 200;
		try {
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath().substring(PATH.length());
			String[] parts = path.replaceAll("/+$", "").split("/");
			for (int i = 0; i < parts.length; i++) parts[i] = decode(parts[i]);
			Map<String, String> params = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
			Map<String, Object> body = body(ex.getRequestBody());
			synchronized (b) {
				Session s = b.session(cookie(ex));
				if (!s.id.equals(cookie(ex))) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + s.id + "; Path=/");
				answer = answer(method, parts, params, body, s);
				if (s.station == null) b.sessions.remove(s.id); // keeps no sessions of callers that never log the partner in
			}
			if (answer == null) {
				status = 404;
				answer = error("ResourceNotFoundProblem", "No method " + method + " " + path);
			}
		} catch (Problem p) {
			answer = error(p.name, p.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = error("GaltavanServiceProblem", e.toString());
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The reply body for a request, or null when no route matches. */
	private String answer(String method, String[] parts, Map<String, String> params, Map<String, Object> body, Session s) {
		Route route = route(method, parts, params);
		if (route == null) return null;
		try {
			if (s.station == null && !"auth/partner".equals(String.join("/", route.parts))) throw new Problem("NoPartnerAuthProblem", "Partner is not logged in");
			if (route.user && s.user == null) throw new Problem("UserAuthProblem", "User is not logged in");
			return Data.MAPPER.writeValueAsString(route.handler.handle(new Req(params, body, s)));
		} catch (Problem p) {
			return error(p.name, p.getMessage());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String error(String exception, String message) {
		try {
			return Data.MAPPER.writeValueAsString(Data.m("exception", exception, "message", message));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> body(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;) buf.write(chunk, 0, n);
		String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
		if (text.isEmpty()) return null;
		try {
			return Data.MAPPER.readValue(text, Map.class);
		} catch (IOException e) {
			throw new Problem("BadRequestProblem", "The body is not a JSON object");
		}
	}

	private static String cookie(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
				}
			}
		}
		return null;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
