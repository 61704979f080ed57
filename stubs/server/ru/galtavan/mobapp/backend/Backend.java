package ru.galtavan.mobapp.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import static ru.galtavan.mobapp.backend.Data.DAY;
import static ru.galtavan.mobapp.backend.Data.m;

/**
 * State and rules of the backend replacement, kept in memory: sessions, users, baskets, bookmarks,
 * comparison, contractors, orders, bonus, feedback threads, addresses. Every method answers one
 * route of routes.txt; callers hold the lock (BackendServer serialises the requests).
 */
class Backend {

	final Data d;
	final Catalog c;
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** "provider:token" → user id of the social logins. */
	final Map<String, Integer> social = new HashMap<String, Integer>();
	final List<Order> orders = new ArrayList<Order>();
	final List<Claim> claims = new ArrayList<Claim>();
	/** Sending times of SMS by phone (at most 5 a day), and the last code sent to each phone. */
	final Map<String, List<Long>> smsLog = new HashMap<String, List<Long>>();
	final Map<String, String> lastSms = new HashMap<String, String>();
	/** The code of the last image captcha drawn. */
	String lastCaptcha;
	final Random random = new SecureRandom();
	final String secret = Long.toHexString(random.nextLong());
	/** Where BackendServer serves the instructions' PDFs (Docs). */
	String docs = "http://www.shop.example/docs/";
	/** order numbers have 8 digits: the app takes 8 to 10 (WhatsWithMyOrderFragment) */
	int nextUser = 1, nextOrder = 40000001, nextContractor = 1, nextClaim = 501, nextReview = 9001, nextAddress = 1;

	static class User {
		int id, agentId, cityId, loyaltyPct;
		String email, password, firstName, lastName, patronymic, phone, birthday, promoCode, newPhone;
		boolean npl;
		final Map<Integer, Integer> basket = new LinkedHashMap<Integer, Integer>();
		final Set<Integer> compare = new LinkedHashSet<Integer>();
		final TreeMap<Integer, BookmarksList> lists = new TreeMap<Integer, BookmarksList>();
		final List<Map<String, Object>> contractors = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
		final Set<String> verifiedPhones = new LinkedHashSet<String>();
	}

	static class BookmarksList {
		final int id;
		final String name;
		final List<Integer> goods = new ArrayList<Integer>();

		BookmarksList(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	static class Order {
		String id, status = "placed", phone, name, promo;
		int userId, shopId, contractorId, spent, promoPct, deliveryCost, cityId;
		long date, ready, until;
		boolean loyalty, prolonged;
		Map<String, Object> delivery;
		/** itemId, amount, price, loyalty price, bonus, amount taken from the warehouse */
		final List<long[]> rows = new ArrayList<long[]>();
	}

	static class Claim {
		int id, userId, mark;
		String order, phone, email, name, department, typename, token;
		long date;
		/** [date, text, reply] of the first message and of each further one */
		final List<String[]> messages = new ArrayList<String[]>();
	}

	Backend(Data d) {
		this.d = d;
		this.c = new Catalog(d);
		for (Data.Person p : d.users) {
			User u = newUser(p.email, p.password, p.firstName, p.lastName, p.patronymic, p.phone);
			u.cityId = p.cityId;
			u.birthday = p.birthday;
			u.npl = p.npl;
		}
		for (Data.Social s : d.socialLogins) social.put(s.provider + ":" + s.token, s.userId);
		for (Data.Past p : d.pastOrders) {
			Order o = new Order();
			o.id = String.valueOf(nextOrder++);
			o.userId = p.userId;
			o.shopId = p.shopId;
			o.cityId = c.shops.get(p.shopId).cityId;
			o.date = o.ready = System.currentTimeMillis() - p.daysAgo * DAY;
			o.until = o.ready + 3 * DAY;
			o.status = "issued";
			Session priced = new Session("", o.cityId);
			for (int[] r : p.rows) {
				Data.Good g = c.good(r[0]);
				o.rows.add(new long[] { g.id, r[1], c.price(g, priced), 0, g.bonus(), 0 });
			}
			orders.add(o);
		}
		for (User u : users.values()) u.loyaltyPct = loyaltyPercent(u);
		for (Data.Claim x : d.claims) {
			Claim cl = new Claim();
			cl.id = nextClaim++;
			cl.userId = x.userId;
			cl.order = x.order;
			cl.department = x.department;
			cl.typename = x.typename;
			cl.date = Data.parse(Data.DATE_TIME, x.date);
			User u = users.get(x.userId);
			cl.name = u.firstName;
			cl.email = u.email;
			cl.phone = u.phone;
			cl.messages.add(new String[] { x.date, x.text, x.reply });
			claims.add(cl);
		}
	}

	/* ================================================================== sessions and partner */

	Session session(String cookie) {
		Session s = cookie == null ? null : sessions.get(cookie);
		if (s == null) {
			s = new Session(Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()), d.cities.get(0).id);
			sessions.put(s.id, s);
		}
		return s;
	}

	Object partnerLogin(Req r) {
		String station = r.text("stationId");
		boolean ok = station != null && !station.trim().isEmpty();
		if (ok) r.s.station = station.trim();
		return result(ok);
	}

	static Map<String, Object> result(Object value) {
		return m("result", value);
	}

	/* ================================================================== cities */

	Object cities() {
		List<Object> out = new ArrayList<Object>();
		for (Data.City x : d.cities) if (x.parentId == 0) out.add(c.city(x));
		return out;
	}

	/** Without a geo-IP base every address maps to the region of the session's city (the first region by default). */
	Object guessCity(Req r) {
		return c.city(c.region(r.s.cityId));
	}

	Object selectCity(Req r) {
		int id = r.integer("cityId", 0);
		if (!c.cities.containsKey(id)) return result(false);
		r.s.cityId = id;
		if (r.s.user != null) r.s.user.cityId = id;
		return result(true);
	}

	/* ================================================================== users */

	User newUser(String email, String password, String first, String last, String patronymic, String phone) {
		User u = new User();
		u.id = nextUser++;
		u.agentId = 700000 + u.id;
		u.email = email;
		u.password = password;
		u.firstName = first;
		u.lastName = last;
		u.patronymic = patronymic;
		u.phone = phone;
		u.cityId = d.cities.get(0).id;
		u.lists.put(0, new BookmarksList(0, "Избранное"));
		users.put(u.id, u);
		return u;
	}

	User user(Req r) {
		if (r.s.user == null) throw new Problem("UserAuthProblem", "User is not logged in");
		return r.s.user;
	}

	User byEmail(String email) {
		for (User u : users.values()) if (email != null && u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	Object login(Session s, User u) {
		s.user = u;
		s.contractorId = 0;
		return userJson(s);
	}

	/** model.User of the session's user. */
	Map<String, Object> userJson(Session s) {
		User u = s.user;
		int ready = 0;
		for (Order o : orders) if (o.userId == u.id && "confirmed".equals(state(o))) ready++;
		return m("userId", u.id, "agentId", u.agentId, "login", u.email, "firstName", u.firstName, "lastName", u.lastName,
				"middleName", u.patronymic, "phone", u.phone, "securePhone", u.phone == null ? null : "+7 (***) ***-" + u.phone.substring(6, 8) + "-" + u.phone.substring(8),
				"isNPL", u.npl, "isPrevNPL", false, "xxlBonus", bonus(u), "userType", s.contractorId != 0 ? "REGULAR_CUSTOMER" : "RETAIL_CUSTOMER",
				"birthday", u.birthday, "promoCode", u.promoCode, "cityId", u.cityId, "readyOrders", ready, "notifyEmail", true,
				"notifySms", u.phone != null, "notifies", new ArrayList<Object>(), "qtyCompares", u.compare.size());
	}

	/** E-mail login: the captcha must solve the session's proof-of-work task or match its image code; each answers one attempt. */
	Object emailLogin(Req r) {
		Session s = r.s;
		// not an auth failure: LoginProcess takes the session's user (GET user) and carries on
		if (s.user != null) throw new Problem("UserAlreadyLoggedInProblem", "User already logged in");
		String captcha = r.text("captcha");
		boolean solved = captcha != null && ((s.powHash != null && s.powHash.equals(sha256(s.powBase + captcha)))
				|| (s.captchaCode != null && s.captchaCode.equalsIgnoreCase(captcha.trim())));
		s.powBase = s.powHash = s.captchaCode = null;
		if (!solved) throw new Problem("WrongCaptchaException", "Wrong captcha");
		User u = byEmail(r.text("email"));
		if (u == null || u.password == null || !u.password.equals(r.text("password"))) throw new Problem("UserAuthProblem", "Wrong e-mail or password");
		return login(s, u);
	}

	Object tokenLogin(Req r) {
		Integer id = social.get(r.text("provider") + ":" + r.text("token"));
		if (id == null) throw new Problem("UserAuthProblem", "bad credantials");
		return login(r.s, users.get(id));
	}

	Object tokenRegister(Req r) {
		String token = r.text("token"), provider = r.text("provider"), name = r.text("name"), email = r.text("email");
		if (token == null || token.isEmpty() || provider == null) throw new Problem("UserCreatingProblem", "Token and provider are required");
		if (social.containsKey(provider + ":" + token)) throw new Problem("DuplicateConnectionException", "This account is already connected");
		if (name == null || name.trim().isEmpty()) throw new Problem("UserCreatingProblem", "Name is required");
		if (!validEmail(email)) throw new Problem("UserCreatingProblem", "Incorrect e-mail");
		if (byEmail(email) != null) throw new Problem("UserCreatingProblem", "E-mail " + email.trim() + " is already registered");
		// the form writes the last name first: "last first"
		String[] parts = name.trim().split("\\s+", 2);
		User u = newUser(email.trim(), null, parts.length > 1 ? parts[1] : parts[0], parts.length > 1 ? parts[0] : null, null, null);
		social.put(provider + ":" + token, u.id);
		return login(r.s, u);
	}

	Object logout(Req r) {
		boolean was = r.s.user != null;
		r.s.user = null;
		r.s.contractorId = 0;
		return result(was);
	}

	static boolean validEmail(String e) {
		return e != null && e.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/** 10 digits of a Russian mobile number, null when the text holds none. */
	static String phone(String text) {
		if (text == null) return null;
		String digits = text.replaceAll("\\D", "");
		if (digits.length() == 11 && (digits.startsWith("7") || digits.startsWith("8"))) digits = digits.substring(1);
		return digits.length() == 10 ? digits : null;
	}

	Object register(Req r) {
		String email = r.text("email"), password = r.text("password"), first = r.text("firstName"), phoneText = r.text("phone"), promo = r.text("promoCode");
		if (!validEmail(email)) throw new Problem("UserCreatingProblem", "Incorrect e-mail");
		if (password == null || password.length() < 6) throw new Problem("UserCreatingProblem", "The password must have at least 6 characters");
		if (first == null || first.trim().isEmpty()) throw new Problem("UserCreatingProblem", "First name is required");
		String phone = phone(phoneText);
		if (phoneText != null && !phoneText.trim().isEmpty() && phone == null) throw new Problem("UserCreatingProblem", "Incorrect phone");
		if (promo != null && !promo.trim().isEmpty() && !d.promoCodes.containsKey(promo.trim().toUpperCase())) throw new Problem("UserCreatingProblem", "Unknown promo code");
		if (byEmail(email) != null) return result(0);
		User u = newUser(email.trim(), password, first.trim(), r.text("lastName"), r.text("patronymic"), phone);
		u.promoCode = promo == null || promo.trim().isEmpty() ? null : promo.trim().toUpperCase();
		u.cityId = r.s.cityId;
		return result(u.id);
	}

	Object remindPassword(Req r) {
		User u = byEmail(r.text("email"));
		if (u != null && u.password != null) System.out.println("[backend] e-mail to " + u.email + ": password reminder");
		return result(u != null && u.password != null);
	}

	Object updateUser(Req r) {
		User u = user(r);
		int id = r.integer("userId", u.id);
		if (id != 0 && id != u.id) throw new Problem("UserAuthProblem", "Another user's data");
		String birth = r.text("birthDate");
		if (birth != null && Data.parse(Data.DATE_TIME, birth) < 0) return result("error");
		if (r.text("pwd") != null) {
			if (r.text("pwd").length() < 6) return result("error");
			u.password = r.text("pwd");
		}
		if (r.text("firstName") != null) u.firstName = r.text("firstName");
		if (r.text("lastName") != null) u.lastName = r.text("lastName");
		if (r.text("patronymic") != null) u.patronymic = r.text("patronymic");
		if (birth != null) u.birthday = birth;
		int city = r.integer("cityId", 0);
		if (c.cities.containsKey(city)) u.cityId = city;
		return result("success");
	}

	/* ---------------------------------------------------------------- SMS codes */

	/** Sends a 4-digit code (printed on the console, kept for tests); at most 5 SMS a day to a phone. */
	String sms(Session s, String phone, String purpose) {
		List<Long> times = smsLog.get(phone);
		if (times == null) smsLog.put(phone, times = new ArrayList<Long>());
		long now = System.currentTimeMillis();
		for (Iterator<Long> it = times.iterator(); it.hasNext();) if (it.next() < now - DAY) it.remove();
		if (times.size() >= 5) throw new Problem("SmsVerificationProblem", "SMS sending is blocked for 24 hours");
		times.add(now);
		String code = String.valueOf(1000 + random.nextInt(9000));
		s.codes.put(purpose, code);
		lastSms.put(phone, code);
		System.out.println("[backend] SMS to +7" + phone + ": code " + code);
		return code;
	}

	boolean checkCode(Session s, String purpose, String code) {
		boolean ok = code != null && code.trim().equals(s.codes.get(purpose));
		if (ok) s.codes.remove(purpose);
		return ok;
	}

	Object emailCode(Req r) {
		User u = user(r);
		if (u.phone == null) return result("no_phone");
		try {
			sms(r.s, u.phone, "email");
			return result("success");
		} catch (Problem p) {
			return result("blocked");
		}
	}

	Object confirmEmail(Req r) {
		User u = user(r);
		if (!checkCode(r.s, "email", r.text("code"))) return result("invalid_sms_code");
		String email = r.text("email");
		User other = byEmail(email);
		if (!validEmail(email) || (other != null && other != u)) return result("error");
		u.email = email.trim();
		return result("success");
	}

	Object phoneCode(Req r) {
		User u = user(r);
		if (u.phone == null) return result("success"); // nothing to confirm: the next step accepts any code
		try {
			sms(r.s, u.phone, "phone");
			return result("success");
		} catch (Problem p) {
			return result("blocked");
		}
	}

	Object newPhoneCode(Req r) {
		User u = user(r);
		String phone = phone(r.text("phone"));
		if (phone == null || (u.phone != null && !checkCode(r.s, "phone", r.text("code")))) return result("error");
		try {
			sms(r.s, phone, "newphone");
		} catch (Problem p) {
			return result("error");
		}
		u.newPhone = phone;
		return result("success");
	}

	Object confirmNewPhone(Req r) {
		User u = user(r);
		if (u.newPhone == null || !checkCode(r.s, "newphone", r.text("code"))) return result("error");
		u.phone = u.newPhone;
		u.newPhone = null;
		u.verifiedPhones.add(u.phone);
		return result("success");
	}

	/* ---------------------------------------------------------------- loyalty, contractors, bonus */

	/** Loyalty level by the sum of the user's issued and current orders: [name, threshold, level]. */
	List<Object> level(User u) {
		long spent = 0;
		for (Order o : orders) if (o.userId == u.id && !"canceled".equals(o.status)) spent += total(o);
		List<?> levels = (List<?>) d.loyalty.get("levels");
		List<Object> level = null;
		for (Object l : levels) if (spent >= ((Number) ((List<?>) l).get(1)).longValue()) level = new ArrayList<Object>((List<?>) l);
		return level;
	}

	int loyaltyPercent(User u) {
		List<?> discounts = (List<?>) ((Map<?, ?>) d.loyalty.get("tariff")).get("discounts");
		return ((Number) discounts.get(((Number) level(u).get(2)).intValue() - 1)).intValue();
	}

	Object participation(Req r) {
		User u = user(r);
		int id = r.num("id", 0);
		Map<String, Object> contractor = null;
		for (Map<String, Object> x : u.contractors) if (x.get("id").equals(id)) contractor = x;
		if (id != 0 && id != u.agentId && contractor == null) throw new Problem("ResourceNotFoundProblem", "Participant " + id + " not found");
		boolean active = contractor == null ? u.npl : Boolean.TRUE.equals(contractor.get("npl"));
		List<Object> level = level(u);
		List<?> levels = (List<?>) d.loyalty.get("levels");
		Object next = levels.get(Math.min(levels.size() - 1, ((Number) level.get(2)).intValue()));
		Map<?, ?> t = (Map<?, ?>) d.loyalty.get("tariff");
		List<?> disc = (List<?>) t.get("discounts");
		long released = 0;
		for (Order o : orders) if (o.userId == u.id && o.loyalty && !"canceled".equals(o.status)) for (long[] row : o.rows) if (row[3] > 0) released += (row[2] - row[3]) * row[1];
		long now = System.currentTimeMillis();
		return m("active", active, "agentId", u.agentId, "contractorId", contractor == null ? 0 : id, "agree", active,
				"status", active ? "ACTIVATED" : "CLOSED", "name", d.loyalty.get("programName"), "jur", contractor != null,
				"fromDate", Data.format(Data.DATE_TIME, now - 30 * DAY), "toDate", Data.format(Data.DATE_TIME, now + 335 * DAY),
				"basisLevel", level.get(0), "wishLevel", ((List<?>) next).get(0), "ivLevelId", level.get(0), "loyaltyProgramId", 1,
				"multipliers", m("GREEN", 1, "ORANGE", 2, "PURPLE", 3), "programPeriod", t.get("period"), "programTotalPrice", t.get("cartPrice"),
				"tariffDiscount", loyaltyPercent(u), "tariffPrice", t.get("cartPrice"), "releasedVal", released, "limitUsage", 0.0, "trial", false,
				"tariff", m("name", t.get("name"), "level", level.get(2), "period", t.get("period"), "cartPrice", t.get("cartPrice"),
						"greenDiscount", disc.get(0), "yellowDiscount", disc.get(1), "redDiscount", disc.get(2), "maxDiscount", disc.get(3), "notEmpty", true));
	}

	Object contractors(Req r) {
		return user(r).contractors;
	}

	Object selectContractor(Req r) {
		User u = user(r);
		int id = r.integer("contractorId", 0);
		boolean known = id == 0;
		for (Map<String, Object> x : u.contractors) known |= x.get("id").equals(id);
		if (known) r.s.contractorId = id;
		return result(known);
	}

	/** A legal person from the register by INN (and KPP when it has one); not found = a Contractor without inn. */
	Object findContractor(Req r) {
		user(r);
		String inn = r.str("inn"), kpp = r.str("kpp");
		for (Data.Firm f : d.registry) {
			if (f.inn.equals(inn) && (f.kpp == null || f.kpp.equals(kpp))) return firm(f);
		}
		return m("id", 0, "inn", null, "name", null);
	}

	/** Ids of the register's firms (FIRMS + index): the app confirms a found firm by its id alone. */
	static final int FIRMS = 900000;

	Map<String, Object> firm(Data.Firm f) {
		return m("id", FIRMS + d.registry.indexOf(f), "name", f.name, "inn", f.inn, "kpp", f.kpp, "okpo", f.okpo, "email", f.email, "juridicalAddress", f.address,
				"actualAddress", f.address, "bankName", f.bankName, "bankBik", f.bik, "correspondingAccount", f.corr, "paymentAccount", f.account,
				"userType", "REGULAR_CUSTOMER");
	}

	Object addContractor(Req r) {
		User u = user(r);
		int known = r.integer("id", 0) - FIRMS;
		if (r.text("inn") == null && known >= 0 && known < d.registry.size()) r.body.putAll(firm(d.registry.get(known)));
		String inn = r.text("inn");
		if (inn == null || !inn.matches("\\d{10}|\\d{12}")) throw new Problem("ContractorCreatingProblem", "INN must have 10 or 12 digits");
		if (r.text("name") == null || r.text("name").trim().isEmpty()) throw new Problem("ContractorCreatingProblem", "Name is required");
		for (Map<String, Object> x : u.contractors) if (inn.equals(x.get("inn")) && String.valueOf(r.text("kpp")).equals(String.valueOf(x.get("kpp")))) return x;
		int id = nextContractor++;
		Map<String, Object> x = m("id", id, "name", r.text("name").trim(), "inn", inn, "kpp", r.text("kpp"), "okpo", r.text("okpo"), "consignee", r.text("consignee"),
				"balance", 0, "npl", false, "juridicalAddress", r.text("juridicalAddress"), "actualAddress", r.text("actualAddress"), "phone", r.text("phone"),
				"email", r.text("email"), "bankName", r.text("bankName"), "bankBik", r.text("bankBik"), "correspondingAccount", r.text("correspondingAccount"),
				"paymentAccount", r.text("paymentAccount"), "agentId", 800000 + id, "userId", u.id, "userType", "REGULAR_CUSTOMER");
		u.contractors.add(x);
		return x;
	}

	/** XXL bonus: acquired for issued orders minus what open and issued orders spent. */
	int bonus(User u) {
		int sum = 0;
		for (Order o : orders) {
			if (o.userId != u.id || "canceled".equals(o.status)) continue;
			sum -= o.spent;
			if ("issued".equals(o.status)) sum += acquired(o);
		}
		return sum;
	}

	int acquired(Order o) {
		int sum = 0;
		for (long[] row : o.rows) sum += row[4] * row[1];
		return sum;
	}

	Object bonusHistory(Req r) {
		User u = user(r);
		List<Object> out = new ArrayList<Object>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.userId != u.id || "canceled".equals(o.status) || (acquired(o) == 0 && o.spent == 0)) continue;
			Map<String, Object> j = orderJson(o);
			out.add(m("id", Long.parseLong(o.id), "orderDate", j.get("orderDate"), "cartInfo", j.get("cartInfo"), "acquiredXxlBonus", acquired(o),
					"complete", "issued".equals(o.status), "serviceType", j.get("serviceType"), "priceKopecks", total(o) * 100L,
					"formattedOrderDate", j.get("formattedOrderDate"), "formattedStorageDueToDate", j.get("formattedStorageDueToDate"),
					"bonusTypeName", "issued".equals(o.status) ? "Начислено за заказ" : "Ожидает начисления", "formattedId", j.get("formattedId"),
					"shortFormattedStorageDueToDate", j.get("shortFormattedStorageDueToDate"), "formattedStorageUntilDate", j.get("formattedStorageUntilDate"),
					"invoiceDateStr", j.get("formattedOrderDate"), "price", total(o)));
		}
		return Data.page(out, r.num("page", 1), r.num("size", 20));
	}

	/* ================================================================== captcha and proof of work */

	static final String ALLOWED = "abcdefghijklmnopqrstuvwxyz0123456789";

	static String sha256(String text) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : h) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** FindHashTask: a random 3-character key over ALLOWED, known only by its SHA-256 with the base. */
	Object task(Req r) {
		StringBuilder base = new StringBuilder(), key = new StringBuilder();
		for (int i = 0; i < 16; i++) base.append(ALLOWED.charAt(random.nextInt(ALLOWED.length())));
		for (int i = 0; i < 3; i++) key.append(ALLOWED.charAt(random.nextInt(ALLOWED.length())));
		r.s.powBase = base.toString();
		r.s.powHash = sha256(base.toString() + key);
		return m("allowed", ALLOWED, "base", r.s.powBase, "hash", r.s.powHash);
	}

	Object captcha(Req r) {
		String code = String.valueOf(10000 + random.nextInt(90000));
		r.s.captchaCode = lastCaptcha = code;
		return m("captchaBase64", Captcha.png(code, random));
	}

	/* ================================================================== catalog routes */

	Data.Category category(Req r) {
		Data.Category cat = r.str("alias") != null ? c.byAlias(r.str("alias")) : c.cats.get(r.num("id"));
		if (cat == null) throw new Problem("ResourceNotFoundProblem", "Category not found");
		return cat;
	}

	Object mainCategories() {
		return c.children(0, false);
	}

	Object subCategories(Req r) {
		return c.children(category(r).id, false);
	}

	Object popular() {
		List<Object> out = new ArrayList<Object>();
		for (Data.Category x : d.categories) if (x.popular) out.add(c.category(x, false));
		return out;
	}

	Object discountInfo(Req r) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (int id : Catalog.ids(r.str("ids"))) {
			Data.Good g = c.goods.get(id);
			if (g != null && g.isSale()) out.put(String.valueOf(id), c.discountInfo(g, r.s));
		}
		return out;
	}

	Object banners() {
		List<Object> out = new ArrayList<Object>();
		for (Data.Banner b : d.banners) {
			out.add(m("id", b.id, "name", b.name, "url", b.url, "imageUrl", b.image, "tag", b.tag, "position", out.size() + 1, "item", b.item));
		}
		return m("banners", out, "delay", d.bannerDelay);
	}

	List<Data.Good> ordinary() {
		List<Data.Good> out = new ArrayList<Data.Good>();
		for (Data.Good g : d.items) if (!g.isSale()) out.add(g);
		return out;
	}

	Object top(Req r) {
		List<Data.Good> list = ordinary();
		c.sort(list, "BY_POPULARITY", r.s);
		return c.items(list.subList(0, Math.min(r.num("limit", 8), list.size())), r.s);
	}

	/** The item of the day: one of the goods with an old price, changing every day. */
	Object itemOfTheDay(Req r) {
		List<Data.Good> list = new ArrayList<Data.Good>();
		for (Data.Good g : ordinary()) if (g.startPrice > 0) list.add(g);
		return c.item(list.get((int) (System.currentTimeMillis() / DAY % list.size())), r.s);
	}

	Object superPrice(Req r, boolean newest) {
		List<Data.Good> list = new ArrayList<Data.Good>();
		for (Data.Good g : ordinary()) if (newest || g.startPrice > 0) list.add(g);
		c.sort(list, newest ? "BY_RECENCY" : "BY_POPULARITY", r.s);
		List<Object> out = new ArrayList<Object>();
		for (Data.Good g : list.subList(0, Math.min(r.num("limit", 7), list.size()))) out.add(c.superPriceItem(g, r.s));
		return out;
	}

	/** MainPageItemList: the hits and the newest goods as blocks. */
	Object mainPage(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (String block : new String[] { "BY_POPULARITY", "BY_RECENCY" }) {
			List<Data.Good> list = ordinary();
			c.sort(list, block, r.s);
			for (Data.Good g : list.subList(0, 4)) {
				Data.Category cat = c.cats.get(g.cat), group = c.cats.get(cat.parentId);
				out.add(m("id", g.id, "vendorId", g.brand, "photoId", g.photo, "vendorName", c.brands.get(g.brand), "goodName", g.name,
						"price", (double) c.price(g, r.s), "categoryName", cat.name, "portalName", c.cats.get(group.parentId).name, "categoryId", cat.id,
						"categoryGroupId", group.id, "categoryGroupName", group.name, "blockName", block.equals("BY_RECENCY") ? "Новинки" : "Хиты продаж",
						"superPrice", g.startPrice > 0, "xxlBonus", g.bonus(), "loyaltyPrice", (int) c.loyaltyPrice(g, r.s), "recommended", g.label != null));
			}
		}
		return out;
	}

	Object actionCategories() {
		List<Object> out = new ArrayList<Object>();
		for (Data.Category x : d.actionCategories) {
			int n = 0;
			for (Data.Action a : d.actions) if (a.cat == x.id && c.activeAction(a)) n++;
			out.add(m("id", x.id, "name", x.name, "alias", x.alias, "goodsCount", n));
		}
		return out;
	}

	Map<String, Object> action(Data.Action a) {
		return m("id", a.id, "title", a.title, "body", a.body, "imageUrl", a.image, "dateFrom", a.dateFrom, "dateTo", a.dateTo,
				"disclaimer1", a.d1, "disclaimer2", a.d2, "disclaimer3", a.d3);
	}

	Object actions(Req r) {
		int cat = r.num("categoryId", 0);
		List<Object> out = new ArrayList<Object>();
		for (Data.Action a : d.actions) if (c.activeAction(a) && (cat == 0 || a.cat == cat)) out.add(action(a));
		return Data.page(out, r.num("page", 1), r.num("size", 30));
	}

	Object actionByAlias(Req r) {
		for (Data.Action a : d.actions) if (a.alias.equals(r.str("alias"))) return action(a);
		throw new Problem("ResourceNotFoundProblem", "Special offer " + r.str("alias") + " not found");
	}

	/* ================================================================== goods */

	Object discountPhoto(Req r) {
		Data.Good g = c.good(r.num("id"));
		return m("goodId", g.id, "discountPhotoId", g.isSale() ? g.photo + 1 : 0, "discountPhotoCount", g.discountPhotos);
	}

	Object instructions(Req r) {
		Data.Good g = c.good(r.num("id"));
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < g.instructions.size(); i++) {
			out.add(m("instructionId", g.id * 10L + i, "goodId", g.id, "name", g.instructions.get(i), "link", docs + g.article + "_" + i + ".pdf"));
		}
		return out;
	}

	Object video(Req r) {
		Data.Good g = c.good(r.num("id"));
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("video", g.video == null ? null : "<iframe width=\"100%\" height=\"315\" src=\"https:" + g.video + "\" frameborder=\"0\" allowfullscreen></iframe>");
		return out;
	}

	Object reviews(Req r) {
		Data.Good g = c.good(r.num("id"));
		List<Data.Review> list = new ArrayList<Data.Review>();
		for (Data.Review x : d.reviews) if (x.item == g.id) list.add(x);
		Collections.sort(list, (a, b) -> Long.compare(Data.parse(Data.DATE_TIME, b.date), Data.parse(Data.DATE_TIME, a.date)));
		List<Object> out = new ArrayList<Object>();
		for (Data.Review x : Data.page(list, r.num("page", 1), r.num("size", 30))) out.add(c.review(x));
		return out;
	}

	Object addReview(Req r) {
		User u = user(r);
		Data.Good g = c.good(r.num("id"));
		int mark = r.integer("rating", 0);
		if (mark < 1) mark = r.integer("mark", 0);
		if (mark < 1 || mark > 5) throw new Problem("ReviewCreatingProblem", "Mark must be 1 to 5");
		if (r.text("resume") == null && r.text("pros") == null && r.text("contras") == null) throw new Problem("ReviewCreatingProblem", "The review is empty");
		Data.Review x = new Data.Review();
		x.id = nextReview++;
		x.item = g.id;
		x.mark = mark;
		x.name = u.firstName;
		x.date = Data.format(Data.DATE_TIME, System.currentTimeMillis());
		x.pros = r.text("pros");
		x.cons = Catalog.or(r.text("contras"), r.text("cons"));
		x.resume = r.text("resume");
		x.usage = Catalog.or(r.text("durationOfUsage"), r.text("usageDuration"));
		d.reviews.add(x);
		return result(true);
	}

	/* ================================================================== basket and availability */

	Object basket(Req r) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<Integer, Integer> e : r.s.basket().entrySet()) out.put(String.valueOf(e.getKey()), e.getValue());
		return out;
	}

	Object addToBasket(Req r, int sign) {
		Map<Integer, Integer> basket = r.s.basket();
		for (int[] row : r.rows()) {
			c.good(row[0]);
			int amount = Catalog.or(basket.get(row[0]), 0) + sign * row[1];
			if (amount > 0) basket.put(row[0], amount);
			else basket.remove(row[0]);
		}
		return result(true);
	}

	/** Succeeds also for goods no longer there: the app clears the basket after an order, which took them already. */
	Object deleteFromBasket(Req r) {
		for (int id : Catalog.ids(r.str("ids"))) r.s.basket().remove(id);
		return result(true);
	}

	/** Sale goods cannot be bought for a legal person. */
	void checkSale(Session s, List<int[]> rows) {
		if (s.contractorId == 0) return;
		for (int[] row : rows) if (c.good(row[0]).isSale()) throw new Problem("DiscountGoodsNotAllowed", "Sale goods are sold to private persons only");
	}

	/** OrderInfo of each row at a shop: what the shop has now, the rest from the warehouse in 2 days. */
	List<Object> availability(Session s, int shopId, List<int[]> rows) {
		Data.Outlet shop = c.shops.get(shopId);
		if (shop == null) throw new Problem("ResourceNotFoundProblem", "Shop " + shopId + " not found");
		checkSale(s, rows);
		List<Object> out = new ArrayList<Object>();
		long now = System.currentTimeMillis();
		for (int[] row : rows) {
			Data.Good g = c.good(row[0]);
			int inShop = c.stock(g, shopId), fromWh = g.isSale() ? 0 : Math.min(g.wh, Math.max(0, row[1] - inShop));
			int available = Math.min(row[1], inShop + fromWh);
			long when = inShop >= row[1] ? now : now + 2 * DAY;
			String date = available == 0 ? null : Data.format(Data.DATE_TIME, when);
			out.add(m("goodId", g.id, "name", g.name, "amount", available, "amountInCart", row[1], "availableAmount", inShop,
					"price", (int) c.price(g, s), "loyaltyPrice", (int) c.loyaltyPrice(g, s), "xxlBonus", g.bonus(), "bblTotalDiscount", 0,
					"availabilityDate", date, "strAvailabilityDate", date == null ? "нет в наличии" : inShop >= row[1] ? "сегодня" : Data.format(Data.DATE, when)));
		}
		return out;
	}

	Object checkAvailability(Req r) {
		return availability(r.s, r.integer("shopId", 0), r.rows());
	}

	Object checkShops(Req r) {
		List<int[]> rows = r.rows();
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (int shopId : r.ids("shopIds")) {
			if (!c.shops.containsKey(shopId)) continue;
			String state = "AVAILABLE";
			for (int[] row : rows) {
				Data.Good g = c.good(row[0]);
				int inShop = c.stock(g, shopId);
				if (inShop >= row[1]) continue;
				if (g.isSale() || inShop + g.wh < row[1]) state = "NOT_AVAILABLE";
				else if (!"NOT_AVAILABLE".equals(state)) state = "SUBORDER";
			}
			out.put(String.valueOf(shopId), state);
		}
		return out;
	}

	Object shops(Req r) {
		Set<Integer> cityIds = Catalog.ids(r.str("cityIds"));
		List<Object> out = new ArrayList<Object>();
		for (Data.Outlet o : d.shops) if (cityIds.contains(o.cityId)) out.add(c.shop(o));
		return out;
	}

	Object shop(Req r) {
		Data.Outlet o = c.shops.get(r.num("id"));
		if (o == null) throw new Problem("ResourceNotFoundProblem", "Shop " + r.str("id") + " not found");
		return new ArrayList<Object>(Arrays.asList(c.shop(o)));
	}

	/* ================================================================== orders */

	/** Checks the phone by SMS once per session: no code sends one, a wrong code is refused. */
	String verifyPhone(Req r, String phoneText) {
		String phone = phone(phoneText != null && !phoneText.isEmpty() ? phoneText : r.s.user != null ? r.s.user.phone : null);
		// The code goes by SMS, so the number must be a mobile one (9xx).
		if (phone == null || !phone.startsWith("9")) throw new Problem("SmsVerificationProblem", "Phone is required");
		if (r.s.verifiedPhones.contains(phone) || (r.s.user != null && r.s.user.verifiedPhones.contains(phone))) return phone;
		String code = r.text("smsCode");
		if (code == null || code.trim().isEmpty()) {
			sms(r.s, phone, "order:" + phone);
			throw new Problem("SmsVerificationProblem", "Phone verification is required. Sms code was sent");
		}
		if (!checkCode(r.s, "order:" + phone, code)) throw new Problem("SmsVerificationProblem", "Wrong sms code");
		r.s.verifiedPhones.add(phone);
		if (r.s.user != null) r.s.user.verifiedPhones.add(phone);
		return phone;
	}

	Object resendCode(Req r) {
		String phone = phone(r.text("phone") != null ? r.text("phone") : r.s.user != null ? r.s.user.phone : null);
		if (phone == null) return result("error");
		try {
			sms(r.s, phone, "order:" + phone);
			return result("ok");
		} catch (Problem p) {
			return result("blocked");
		}
	}

	/** Builds an order from the rows (prices, loyalty, bonus, promo); returns the refusal text or null. */
	String fill(Order o, Req r, int shopId) {
		List<int[]> rows = r.rows();
		if (rows.isEmpty()) return "Корзина пуста";
		checkSale(r.s, rows);
		o.loyalty = r.flag("useLoyalty") && r.s.loyaltyDiscount() > 0;
		long now = System.currentTimeMillis(), sum = 0;
		o.ready = now;
		for (int[] row : rows) {
			Data.Good g = c.good(row[0]);
			int inShop = shopId == 0 ? 0 : c.stock(g, shopId), total = 0;
			if (shopId == 0) for (Data.Outlet x : c.regionShops(r.s.cityId)) total += c.stock(g, x.id);
			int fromWh = Math.max(0, row[1] - Math.max(inShop, total));
			if (row[1] <= 0 || (fromWh > 0 && (g.isSale() || fromWh > g.wh))) return "Товар «" + g.name + "» недоступен в количестве " + row[1] + " шт.";
			if (fromWh > 0) o.ready = now + 2 * DAY;
			long price = c.price(g, r.s), lp = o.loyalty ? c.loyaltyPrice(g, r.s) : 0;
			o.rows.add(new long[] { g.id, row[1], price, lp, g.bonus(), fromWh });
			sum += (lp > 0 ? lp : price) * row[1];
		}
		String promo = r.text("promoCode");
		if (promo != null && !promo.trim().isEmpty()) {
			Integer pct = d.promoCodes.get(promo.trim().toUpperCase());
			if (pct == null) return "Промокод " + promo + " не найден";
			o.promo = promo.trim().toUpperCase();
			o.promoPct = pct;
		}
		int spend = r.integer("xxlBonus", 0);
		if (spend > 0) {
			if (r.s.user == null) return "Бонусы XXL доступны после входа";
			if (spend > bonus(r.s.user)) return "На счёте недостаточно бонусов XXL";
			if (spend > sum * (100 - o.promoPct) / 100 / 5) return "Бонусами XXL можно оплатить не более 20% заказа";
			o.spent = spend;
		}
		return null;
	}

	/** Takes the goods: from the shop first (pickup), the rest from the warehouse. */
	void take(Order o) {
		for (long[] row : o.rows) {
			Data.Good g = c.good((int) row[0]);
			int left = (int) (row[1] - row[5]);
			if (o.shopId != 0) g.stock[c.shopIndex.get(o.shopId)] -= left;
			else for (Data.Outlet x : c.regionShops(o.cityId)) {
				int i = c.shopIndex.get(x.id), n = Math.min(left, g.stock[i]);
				g.stock[i] -= n;
				left -= n;
			}
			g.wh -= row[5];
			g.sold += row[1];
		}
	}

	Order newOrder(Req r, String phone, int shopId) {
		Order o = new Order();
		o.userId = r.s.user == null ? 0 : r.s.user.id;
		o.contractorId = r.s.contractorId;
		o.cityId = r.s.cityId;
		o.shopId = shopId;
		o.phone = phone;
		o.name = r.text("name") != null ? r.text("name") : r.s.user != null ? r.s.user.firstName + (r.s.user.lastName == null ? "" : " " + r.s.user.lastName) : null;
		o.date = System.currentTimeMillis();
		return o;
	}

	void place(Order o, Session s) {
		o.id = String.valueOf(nextOrder++);
		o.until = o.ready + 3 * DAY;
		take(o);
		orders.add(o);
		for (long[] row : o.rows) s.basket().remove((int) row[0]);
		if (s.user != null) s.user.loyaltyPct = loyaltyPercent(s.user);
	}

	Object pickupOrder(Req r) {
		int shopId = r.integer("shopId", 0);
		if (!c.shops.containsKey(shopId)) return m("orderInfoMsg", "Магазин " + shopId + " не найден");
		checkSale(r.s, r.rows());
		String phone = verifyPhone(r, r.text("phone"));
		Order o = newOrder(r, phone, shopId);
		String refusal = fill(o, r, shopId);
		if (refusal != null) return m("orderInfoMsg", refusal);
		place(o, r.s);
		return orderJson(o);
	}

	Object deliveryOrder(Req r) {
		Map<String, Object> info = r.obj("delivery");
		if (info == null) return m("orderInfoMsg", "Нет данных доставки");
		checkSale(r.s, r.rows());
		String phone = verifyPhone(r, r.text("phone"));
		Order o = newOrder(r, phone, 0);
		String refusal = fill(o, r, 0);
		if (refusal == null) {
			Map<?, ?> tariff = info.get("tariff") instanceof Map ? (Map<?, ?>) info.get("tariff") : null;
			Object zip = info.get("zipCode");
			List<Object> offers = tariffOffers(r.s, zip == null ? null : zip.toString(), r.rows());
			Map<?, ?> chosen = null;
			for (Object x : offers) {
				Map<?, ?> t = (Map<?, ?>) x;
				if (tariff != null && t.get("sapId").equals(tariff.get("sapId"))) chosen = t;
			}
			if (chosen == null) return m("orderInfoMsg", "Выбранный тариф доставки недоступен");
			o.deliveryCost = ((Number) ((Map<?, ?>) ((List<?>) chosen.get("timeIntervals")).get(0)).get("cost")).intValue()
					+ (info.get("liftingServiceId") != null ? lifting(o.rows, Boolean.TRUE.equals(info.get("elevator")), ((Number) Catalog.or((Number) info.get("floorNumber"), 0)).intValue()) : 0);
			o.ready = Math.max(o.ready, Data.parse(Data.DATE, (String) chosen.get("sapDeliveryDate")));
			o.delivery = new LinkedHashMap<String, Object>(info);
			o.delivery.put("cost", o.deliveryCost);
			place(o, r.s);
			o.until = o.ready + DAY;
			Map<String, Object> j = orderJson(o);
			j.put("priceTotal", total(o));
			j.put("deliveryDateStr", Data.format(Data.DATE, o.ready));
			return j;
		}
		return m("orderInfoMsg", refusal);
	}

	/** Sum to pay: goods (loyalty prices where used) less the promo discount, less bonus, plus delivery. */
	long total(Order o) {
		long sum = 0;
		for (long[] row : o.rows) sum += (row[3] > 0 ? row[3] : row[2]) * row[1];
		return sum * (100 - o.promoPct) / 100 - o.spent + o.deliveryCost;
	}

	/** waiting (goods on their way), confirmed (ready), expired (not collected in time), issued, canceled. */
	String state(Order o) {
		if (!"placed".equals(o.status)) return o.status;
		long now = System.currentTimeMillis();
		return now < o.ready ? "waiting" : now > o.until ? "expired" : "confirmed";
	}

	static final Map<String, String> STATUS = new HashMap<String, String>();
	static {
		STATUS.put("waiting", "Ожидает поступления");
		STATUS.put("confirmed", "Готов к выдаче");
		STATUS.put("expired", "Не выкуплен");
		STATUS.put("issued", "Выдан");
		STATUS.put("canceled", "Отменён");
	}

	/** model.Order (and the ConfirmedOrder fields of delivery orders). */
	Map<String, Object> orderJson(Order o) {
		Data.Outlet shop = c.shops.get(o.shopId);
		String state = state(o), address = shop == null ? null : (String) c.shop(shop).get("basketAddress");
		List<Object> goods = new ArrayList<Object>();
		for (long[] row : o.rows) {
			Data.Good g = c.good((int) row[0]);
			String date = Data.format(Data.DATE_TIME, row[5] > 0 ? o.ready : o.date);
			goods.add(m("goodId", g.id, "name", g.name, "amount", row[1], "amountInCart", row[1], "availableAmount", row[1], "price", row[2],
					"loyaltyPrice", row[3], "xxlBonus", row[4], "bblTotalDiscount", row[3] > 0 ? (row[2] - row[3]) * row[1] : 0, "availabilityDate", date,
					"strAvailabilityDate", date.substring(0, 10)));
		}
		String phone = o.phone == null ? null : "+7 (" + o.phone.substring(0, 3) + ") " + o.phone.substring(3, 6) + "-" + o.phone.substring(6, 8) + "-" + o.phone.substring(8);
		long loyaltyDiscount = 0;
		for (long[] row : o.rows) if (row[3] > 0) loyaltyDiscount += (row[2] - row[3]) * row[1];
		Map<String, Object> cart = m("phone", o.phone, "formattedPhone", phone, "name", o.name, "shopId", o.shopId, "sapShopId", shop == null ? null : "S" + (1000 + shop.id),
				"warehouseName", address, "userId", o.userId == 0 ? null : String.valueOf(o.userId), "agentId", o.userId == 0 ? null : String.valueOf(users.get(o.userId).agentId),
				"contractorId", o.contractorId == 0 ? null : String.valueOf(o.contractorId), "xxlBonus", o.spent, "promocode", o.promo, "goods", goods,
				"deliveryInfo", o.delivery, "deliveryDate", o.delivery == null ? null : Data.format(Data.DATE, o.ready));
		return m("id", o.id, "formattedId", o.id.substring(0, 2) + "-" + o.id.substring(2), "status", state, "formattedStatus", STATUS.get(state),
				"invoiceId", Integer.parseInt(o.id), "invoiceNo", "С-" + o.id, "invoiceDate", Data.format(Data.DATE_TIME, o.date), "documentId", Integer.parseInt(o.id),
				"orderDate", Data.format(Data.DATE_TIME, o.date), "formattedOrderDate", Data.format(Data.DATE, o.date),
				"storageDueToDate", Data.format(Data.DATE_TIME, o.ready), "formattedStorageDueToDate", Data.format(Data.DATE, o.ready),
				"shortFormattedStorageDueToDate", Data.format("dd.MM", o.ready), "storageUntilDate", Data.format(Data.DATE_TIME, o.until),
				"formattedStorageUntilDate", Data.format(Data.DATE, o.until), "shortFormattedStorageUntilDate", Data.format("dd.MM", o.until),
				"acquiredXxlBonus", acquired(o), "complete", "issued".equals(state), "serviceType", o.delivery != null ? "DELIVERY" : "PICKUP",
				"typeOrder", o.delivery != null ? "DELIVERY" : "PICKUP", "price", total(o), "priceKopecks", total(o) * 100, "shopPhone", shop == null ? null : shop.phone,
				"basketAddress", address, "townName", c.cities.get(o.cityId).name, "bblFee", 0, "bblDiscount", loyaltyDiscount, "npl", o.loyalty, "cartInfo", cart,
				"orderInfoMsg", "waiting".equals(state) ? "Заказ будет готов " + Data.format(Data.DATE, o.ready) : null);
	}

	Object orderList(Req r, String... states) {
		User u = user(r);
		List<Object> out = new ArrayList<Object>();
		List<String> wanted = Arrays.asList(states);
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.userId == u.id && wanted.contains(state(o))) out.add(orderJson(o));
		}
		return Data.page(out, r.num("page", 1), r.num("size", 30));
	}

	/** An order by number, for its status: anybody who knows the number may look it up. */
	Order findOrder(Req r) {
		for (Order o : orders) if (o.id.equals(r.str("orderId").replace("-", ""))) return o;
		throw new Problem("ResourceNotFoundProblem", "Order " + r.str("orderId") + " not found");
	}

	/** An order to change: a user's orders to him only, guest orders to anybody who knows the number. */
	Order order(Req r) {
		Order o = findOrder(r);
		if (o.userId != 0 && (r.s.user == null || r.s.user.id != o.userId)) throw new Problem("UserAuthProblem", "The order belongs to another user");
		return o;
	}

	/** A ready pickup order can be kept 3 days longer, once. */
	Object prolong(Req r) {
		Order o = order(r);
		boolean ok = "confirmed".equals(state(o)) && o.delivery == null && !o.prolonged;
		if (ok) {
			o.prolonged = true;
			o.until += 3 * DAY;
		}
		return result(ok);
	}

	/** Cancels an open order: its goods go back to stock, the spent bonus back to the account. */
	Object cancel(Req r) {
		Order o = order(r);
		String state = state(o);
		if (!"waiting".equals(state) && !"confirmed".equals(state)) throw new Problem("OrderStateProblem", "The order is " + STATUS.get(state) + " and cannot be canceled");
		for (long[] row : o.rows) {
			Data.Good g = c.good((int) row[0]);
			if (o.shopId != 0) g.stock[c.shopIndex.get(o.shopId)] += row[1] - row[5];
			else g.wh += row[1] - row[5];
			g.wh += row[5];
			g.sold -= row[1];
		}
		o.status = "canceled";
		return result(true);
	}

	/* ================================================================== delivery */

	double weight(List<long[]> rows) {
		double kg = 0;
		for (long[] row : rows) kg += c.good((int) row[0]).kg * row[1];
		return kg;
	}

	List<long[]> priced(Session s, List<int[]> rows) {
		List<long[]> out = new ArrayList<long[]>();
		for (int[] row : rows) out.add(new long[] { row[0], row[1], c.price(c.good(row[0]), s) });
		return out;
	}

	/** The delivery city of a 6-digit zip code (the city with the longest matching zip prefix), with delivery in its region. */
	Data.City zipCity(String zip) {
		if (zip == null || !zip.trim().matches("\\d{6}")) throw new Problem("DeliveryProblem", "Укажите почтовый индекс из шести цифр");
		Data.City city = null;
		int best = 0;
		for (Data.City x : d.cities) {
			for (String prefix : x.zip.split(",")) if (zip.trim().startsWith(prefix) && prefix.length() > best) { city = x; best = prefix.length(); }
		}
		if (city == null) throw new Problem("DeliveryProblem", "Доставка по индексу <b>" + zip + "</b> не выполняется");
		if (!c.region(city.id).delivery) throw new Problem("DeliveryProblem", "В регион <b>" + c.region(city.id).region + "</b> доставка не выполняется");
		return city;
	}

	/** TariffInfo offers, one a time interval, for the next three delivery days of every tariff that fits the weight. */
	List<Object> tariffOffers(Session s, String zip, List<int[]> rows) {
		Data.City city = zipCity(zip);
		if (rows.isEmpty()) throw new Problem("DeliveryProblem", "Корзина пуста");
		List<long[]> priced = priced(s, rows);
		double kg = weight(priced);
		long sum = 0;
		for (long[] row : priced) sum += row[1] * row[2];
		List<Object> out = new ArrayList<Object>();
		long now = System.currentTimeMillis(), today = Data.parse(Data.DATE, Data.format(Data.DATE, now));
		for (Data.Tariff t : d.tariffs) {
			if ((t.minKg > 0 && kg < t.minKg) || (t.minKg == 0 && kg >= d.lifting.get("minKg"))) continue;
			int cost = (int) (t.cost + t.perKg * Math.ceil(kg));
			if ("STD".equals(t.typeId) && sum >= d.freeDeliveryFrom) cost = 0;
			for (int day = 0; day < 3; day++) {
				long date = today + (t.days + day) * DAY;
				// One offer per time interval (the app reads each offer's first interval only); dates as "dd-MM-yyyy HH:mm:ss".
				for (Object[] iv : t.intervals) {
					long from = Data.parse(Data.DATE_TIME, Data.format(Data.DATE, date) + " " + iv[0] + ":00");
					if (from < now + 3600 * 1000) continue;
					Object interval = m("title", "с " + iv[0] + " до " + iv[1], "from", Data.format(Data.DATE_TIME, from),
							"to", Data.format(Data.DATE, date) + " " + iv[1] + ":00", "cost", cost + ((Number) iv[2]).intValue());
					out.add(m("sapId", t.typeId + "-" + Data.format("yyyyMMddHH", from), "title", t.title, "description", t.description, "typeId", t.typeId,
							"sapDeliveryDate", Data.format(Data.DATE_TIME, date), "sapDeliveryWarehouse", "W" + c.region(city.id).id,
							"sapHour", ((String) iv[0]).substring(0, 2), "sapMinutes", "00", "timeIntervals", Arrays.asList(interval), "sapPreciseType", t.precise));
				}
			}
		}
		return out;
	}

	Object tariffs(Req r) {
		List<int[]> rows = r.rows();
		List<Object> offers = tariffOffers(r.s, r.text("zipCode"), rows);
		if (offers.isEmpty()) throw new Problem("DeliveryProblem", "Нет доступных тарифов доставки");
		long sum = 0;
		for (long[] row : priced(r.s, rows)) sum += row[1] * row[2];
		return m("tariffInfoList", offers, "liftingAvailable", weight(priced(r.s, rows)) >= d.lifting.get("minKg"),
				"message", sum < d.freeDeliveryFrom ? "До бесплатной стандартной доставки: " + (d.freeDeliveryFrom - sum) + " руб." : null);
	}

	/** Lifting of the heavy goods: a fixed price per piece with an elevator, by floor without. */
	int lifting(List<long[]> rows, boolean elevator, int floor) {
		int pieces = 0;
		for (long[] row : rows) if (c.good((int) row[0]).kg >= d.lifting.get("minKg")) pieces += row[1];
		return elevator ? pieces * d.lifting.get("elevator") : pieces * d.lifting.get("perFloor") * Math.max(0, floor - 1);
	}

	Object liftingInfo(Req r) {
		zipCity(r.text("zipCode"));
		boolean elevator = r.flag("elevator");
		return m("serviceId", elevator ? "LIFT-ELEVATOR" : "LIFT-STAIRS", "cost", lifting(priced(r.s, r.rows()), elevator, r.integer("floor", 1)));
	}

	Object addresses(Req r) {
		User u = user(r);
		Data.City city = c.cities.get(r.num("cityId", 0));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> a : u.addresses) if (city == null || city.alias.equals(a.get("aliasCityName")) || city.name.equals(a.get("town"))) out.add(a);
		return out;
	}

	static final String[] ADDRESS = { "zipCode", "town", "street", "home", "flat" };

	Object addAddress(Req r) {
		User u = user(r);
		Map<String, Object> a = r.obj("address");
		Data.City city = c.cities.get(r.integer("cityId", 0));
		if (a == null || a.get("street") == null || a.get("home") == null) throw new Problem("AddressProblem", "Street and house are required");
		for (Map<String, Object> x : u.addresses) if (same(x, a)) return result(true);
		Map<String, Object> x = m("addressId", nextAddress++, "aliasCityName", city != null ? city.alias : a.get("aliasCityName"));
		for (String k : ADDRESS) x.put(k, a.get(k));
		u.addresses.add(x);
		return result(true);
	}

	static boolean same(Map<String, Object> a, Map<String, Object> b) {
		for (String k : ADDRESS) if (!String.valueOf(a.get(k)).equals(String.valueOf(b.get(k)))) return false;
		return true;
	}

	Object deleteAddress(Req r) {
		Map<String, Object> a = r.obj("address");
		boolean any = false;
		for (Iterator<Map<String, Object>> it = user(r).addresses.iterator(); it.hasNext();) if (a != null && same(it.next(), a)) { it.remove(); any = true; }
		return result(any);
	}

	Object cityNames(Req r) {
		String prefix = Catalog.norm(Catalog.or(r.str("prefix"), ""));
		Set<String> out = new LinkedHashSet<String>();
		for (Data.City x : d.cities) if (c.region(x.id).delivery && Catalog.norm(x.name).startsWith(prefix)) out.add(x.name);
		return new ArrayList<Object>(out);
	}

	Object streets(Req r) {
		String prefix = Catalog.norm(Catalog.or(r.str("prefix"), "")), city = Catalog.or(r.str("city"), "");
		List<Object> out = new ArrayList<Object>();
		for (Data.Street s : d.streets) {
			if (s.city.equalsIgnoreCase(city.trim()) && Catalog.norm(s.name).contains(prefix)) out.add(m("id", s.id, "name", s.name, "zipCode", s.zip));
		}
		return out;
	}

	Object houses(Req r) {
		String prefix = Catalog.norm(Catalog.or(r.str("prefix"), ""));
		List<Object> out = new ArrayList<Object>();
		for (Data.Street s : d.streets) {
			if (!String.valueOf(s.id).equals(r.str("streetId"))) continue;
			for (int i = 0; i < s.houses.size(); i++) if (Catalog.norm(s.houses.get(i)).startsWith(prefix)) out.add(m("id", s.id * 100 + i, "name", s.houses.get(i), "zipCode", s.zip));
		}
		return out;
	}

	/* ================================================================== bookmarks and comparison */

	Object bookmarkLists(Req r) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (BookmarksList l : user(r).lists.values()) out.put(String.valueOf(l.id), m("id", l.id, "name", l.name, "goodsIds", l.goods));
		return out;
	}

	Object bookmarks(Req r) {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (BookmarksList l : user(r).lists.values()) ids.addAll(l.goods);
		return c.items(c.goods(ids), r.s);
	}

	/**
	 * Puts goods into a list and takes them out of any other: each bookmark is in one list. The app
	 * creates a named list on the device only, so goods put under a new positive list id start that
	 * list here (the API carries no name for it).
	 */
	Object addBookmarks(Req r, int listId) {
		User u = user(r);
		BookmarksList l = u.lists.get(listId);
		if (l == null && listId > 0) u.lists.put(listId, l = new BookmarksList(listId, "Список " + listId));
		if (l == null) throw new Problem("ResourceNotFoundProblem", "Bookmarks list " + listId + " not found");
		for (int id : r.ids("ids")) {
			if (c.good(id) == null) continue;
			for (BookmarksList other : u.lists.values()) if (other != l) other.goods.remove(Integer.valueOf(id));
			if (!l.goods.contains(id)) l.goods.add(id);
		}
		return result(true);
	}

	Object removeBookmarks(Req r, Integer listId) {
		User u = user(r);
		boolean any = false;
		for (BookmarksList l : u.lists.values()) if (listId == null || l.id == listId) any |= l.goods.removeAll(Catalog.ids(r.str("ids")));
		return result(any);
	}

	Object compareGroups(Req r) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Data.Good g : c.goods(r.s.compare())) {
			Data.Category x = c.cats.get(g.cat);
			out.put(String.valueOf(x.id), m("id", x.id, "name", x.name, "alias", x.alias));
		}
		return out;
	}

	Object compareGoods(Req r) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Data.Good g : c.goods(r.s.compare())) out.put(String.valueOf(g.id), g.cat);
		return out;
	}

	/** ComparisonContainer: the characteristic groups with their fields, and every good's values by field name. */
	Object compareInfo(Req r) {
		Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
		Set<String> seen = new java.util.HashSet<String>();
		List<Object> models = new ArrayList<Object>();
		for (Data.Good g : c.goods(Catalog.ids(r.str("ids")))) {
			Map<String, Object> values = new LinkedHashMap<String, Object>();
			for (Object group : c.characteristics(g)) {
				String title = (String) ((Map<?, ?>) group).get("groupName");
				if (!groups.containsKey(title)) groups.put(title, new ArrayList<Object>());
				for (Object unit : (List<?>) ((Map<?, ?>) group).get("characteristics")) {
					Map<?, ?> u = (Map<?, ?>) unit;
					String name = (String) u.get("title");
					values.put(name, u.get("value") + (u.get("measure") == null ? "" : " " + u.get("measure")));
					if (seen.add(name)) groups.get(title).add(m("group", title, "name", name));
				}
			}
			models.add(m("id", g.id, "item", c.item(g, r.s), "values", values));
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : groups.entrySet()) list.add(m("title", e.getKey(), "fields", e.getValue()));
		return m("groups", list, "models", models);
	}

	Object compareAdd(Req r) {
		Data.Good g = c.good(r.integer("itemId", 0));
		if (r.s.compare().size() >= 20) throw new Problem("ComparisonProblem", "No more than 20 goods can be compared");
		return result(r.s.compare().add(g.id));
	}

	Object compareRemove(Req r) {
		return result(r.s.compare().removeAll(Catalog.ids(r.str("ids"))));
	}

	Object compareRemoveGroup(Req r) {
		int group = r.num("groupId");
		boolean any = false;
		for (Iterator<Integer> it = r.s.compare().iterator(); it.hasNext();) if (c.good(it.next()).cat == group) { it.remove(); any = true; }
		return result(any);
	}

	/* ================================================================== feedback */

	Claim claim(Req r) {
		for (Claim x : claims) {
			if (String.valueOf(x.id).equals(r.str("claimId"))) {
				if (x.userId != 0 && (r.s.user == null || r.s.user.id != x.userId)) throw new Problem("UserAuthProblem", "The claim belongs to another user");
				return x;
			}
		}
		throw new Problem("ResourceNotFoundProblem", "Claim " + r.str("claimId") + " not found");
	}

	/** Hash that allows rating a claim with the given number of stars. */
	String ratingHash(Claim x, int stars) {
		return sha256(x.id + ":" + stars + ":" + secret).substring(0, 16);
	}

	/** model.Feedback / feedbackinfo.Data: the first message and its reply; further messages as children.
	 * No reply yet is "" and no mark 0: the screens call reply.isEmpty() and unbox markId; a reply
	 * keeps its rating hashes after a mark, as rateFeedback takes a new mark. */
	Map<String, Object> claimJson(Claim x) {
		List<Object> children = new ArrayList<Object>(), hashes = new ArrayList<Object>();
		for (int i = 1; i < x.messages.size(); i++) {
			String[] msg = x.messages.get(i);
			children.add(m("claimId", x.id * 100 + i, "originalClaimId", x.id, "createDate", msg[0], "creationDateStr", msg[0], "description", msg[1],
					"reply", msg[2] == null ? "" : msg[2], "markId", 0, "departmentName", x.department, "stateID", msg[2] == null ? 1 : 2, "typename", x.typename, "checkedByUser", false));
		}
		for (int stars = 1; stars <= 5; stars++) hashes.add(ratingHash(x, stars));
		String[] first = x.messages.get(0);
		boolean answered = first[2] != null;
		return m("claimId", x.id, "createDate", first[0], "creationDateStr", first[0], "departmentName", x.department,
				"maxReplyDate", Data.format(Data.DATE_TIME, x.date + 3 * DAY), "description", first[1], "stateID", x.mark > 0 ? 3 : answered ? 2 : 1,
				"reply", answered ? first[2] : "", "responsibleUserID", answered ? 17 : null, "responsibleUserName", answered ? "Служба заботы о клиентах" : null,
				"markId", x.mark, "typename", x.typename, "checkedByUser", x.mark > 0, "children", children,
				"ratingHashes", answered ? hashes : null, "solutionDateStr", x.mark > 0 ? first[0] : null);
	}

	Object feedbackHistory(Req r) {
		User u = user(r);
		List<Object> out = new ArrayList<Object>();
		for (int i = claims.size() - 1; i >= 0; i--) if (claims.get(i).userId == u.id) out.add(claimJson(claims.get(i)));
		return m("data", out);
	}

	Object sendFeedback(Req r) {
		String message = r.text("message"), orderNo = r.text("orderNo");
		if (message == null || message.trim().isEmpty()) throw new Problem("FeedbackProblem", "Message is required");
		if (!validEmail(r.text("email")) && phone(r.text("phone")) == null) throw new Problem("FeedbackProblem", "E-mail or phone is required");
		Claim x = new Claim();
		if (orderNo != null && !orderNo.trim().isEmpty()) {
			r.q.put("orderId", orderNo.trim());
			x.order = order(r).id;
		}
		x.id = nextClaim++;
		x.userId = r.s.user == null ? 0 : r.s.user.id;
		x.date = System.currentTimeMillis();
		x.name = r.text("name");
		x.email = r.text("email");
		x.phone = phone(r.text("phone"));
		x.department = x.order != null ? "Отдел заказов" : "Служба заботы о клиентах";
		x.typename = x.order != null ? "Вопрос по заказу" : "Обращение";
		x.messages.add(new String[] { Data.format(Data.DATE_TIME, x.date), message.trim(), null });
		claims.add(x);
		return m("data", String.valueOf(x.id));
	}

	Object feedbackInfo(Req r) {
		return m("data", claimJson(claim(r)));
	}

	/** A one-time token for the next message of a thread (a repeated send is refused). */
	Object feedbackHash(Req r) {
		Claim x = claim(r);
		x.token = sha256(x.id + ":" + random.nextLong()).substring(0, 24);
		return m("data", x.token);
	}

	Object nextFeedback(Req r) {
		Claim x = claim(r);
		String message = r.text("message");
		if (x.token == null || !x.token.equals(r.text("hash"))) throw new Problem("WrongHashProblem", "The message hash is wrong or used");
		if (message == null || message.trim().isEmpty()) throw new Problem("FeedbackProblem", "Message is required");
		x.token = null;
		x.mark = 0;
		x.messages.add(new String[] { Data.format(Data.DATE_TIME, System.currentTimeMillis()), message.trim(), null });
		return m("data", String.valueOf(x.id * 100 + x.messages.size() - 1));
	}

	Object rateFeedback(Req r) {
		Claim x = claim(r);
		int stars = r.integer("rating", 0);
		if (stars < 1 || stars > 5 || x.messages.get(0)[2] == null || !ratingHash(x, stars).equals(r.text("ratingHash"))) {
			throw new Problem("WrongHashProblem", "The rating hash is wrong");
		}
		x.mark = stars;
		return result(true);
	}

	/* ================================================================== static pages */

	Object pages(Req r) {
		Integer root = d.sections.get(Catalog.or(r.str("section"), "help"));
		if (root == null) throw new Problem("ResourceNotFoundProblem", "Section " + r.str("section") + " not found");
		List<Object> out = new ArrayList<Object>();
		for (Data.Page p : d.pages) {
			boolean inTree = false;
			for (Data.Page x = p; x != null; x = pageById(x.parentId)) inTree |= x.id == root;
			if (inTree) out.add(m("id", p.id, "parentId", p.parentId, "level", p.level, "order", p.order, "alias", p.alias, "title", p.title,
					"description", p.body.replaceAll("<[^>]*>", ""), "imageUrl", "//img.shop.example/pages/" + p.alias + ".png"));
		}
		return out;
	}

	Data.Page pageById(int id) {
		for (Data.Page p : d.pages) if (p.id == id) return p;
		return null;
	}

	Object page(Req r) {
		Data.Page p = pageById(r.num("id"));
		if (p == null) throw new Problem("ResourceNotFoundProblem", "Page " + r.str("id") + " not found");
		return m("header", p.title, "title", p.title, "body", p.body, "active", 1, "redirectUrl", p.redirect);
	}
}
