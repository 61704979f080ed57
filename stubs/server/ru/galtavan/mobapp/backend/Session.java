package ru.galtavan.mobapp.backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** State of one JSESSIONID cookie: partner login, city, user login, anonymous basket and comparison, challenges. */
class Session {

	final String id;
	/** Station id of the partner (device) login; null until POST auth/partner. */
	String station;
	int cityId;
	Backend.User user;
	/** Acting legal person of the user (0 = the user himself). */
	int contractorId;
	final Map<Integer, Integer> basket = new LinkedHashMap<Integer, Integer>();
	final Set<Integer> compare = new LinkedHashSet<Integer>();
	/** Pending proof-of-work task (base, target hash) and image captcha code; each answers one login. */
	String powBase, powHash, captchaCode;
	/** SMS codes sent, by purpose ("order:<phone>", "email", "phone", "newphone"). */
	final Map<String, String> codes = new HashMap<String, String>();
	final Set<String> verifiedPhones = new LinkedHashSet<String>();

	Session(String id, int cityId) {
		this.id = id;
		this.cityId = cityId;
	}

	Map<Integer, Integer> basket() {
		return user != null ? user.basket : basket;
	}

	Set<Integer> compare() {
		return user != null ? user.compare : compare;
	}

	/** Loyalty discount in percent of the logged-in participant acting for himself, else 0. */
	int loyaltyDiscount() {
		return user != null && user.npl && contractorId == 0 ? user.loyaltyPct : 0;
	}
}
