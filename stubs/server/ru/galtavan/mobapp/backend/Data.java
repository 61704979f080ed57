package ru.galtavan.mobapp.backend;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend replacement's data file (data.json beside this class) bound to plain classes, and
 * small helpers shared by the other classes. Lists keep the file's order; stock arrays follow the
 * order of {@link #shops}.
 */
public class Data {

	static final ObjectMapper MAPPER = new ObjectMapper();
	static {
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
	static final String DATE_TIME = "dd-MM-yyyy HH:mm:ss";
	static final String DATE = "dd-MM-yyyy";

	public static class City {
		public int id, parentId;
		public String name, alias, region, prep, prepRegion, phoneCode, phone, zip;
		public boolean delivery;
		public double priceFactor;
	}

	public static class Outlet {
		public int id, cityId;
		public String alias, address, metro, metroColor, phone, hoursCustomers, hoursCompanies;
		public double lat, lon;
		public boolean dayAndNight, outpost;
	}

	public static class Category {
		public int id, parentId;
		public String name, alias, color;
		public boolean popular;
	}

	public static class Named {
		public int id;
		public String name;
	}

	public static class Filter {
		public int id, categoryId;
		public String title, measure;
		/** [optionId, title] pairs; absent for numeric filters. */
		public List<Object[]> options = new ArrayList<Object[]>();
	}

	public static class Good {
		public int id, cat, brand, price, startPrice, basePrice, photo, images, warranty, age, sold, wh, discountPhotos;
		public double kg;
		public String name, article, label, video, reason;
		/** filter id → option id; numeric filter id → value. */
		public Map<Integer, Integer> opts = new HashMap<Integer, Integer>();
		public Map<Integer, Double> num = new HashMap<Integer, Double>();
		/** Amount in each shop, in the order of Data.shops; changed by orders. */
		public int[] stock;
		public List<String[]> props = new ArrayList<String[]>();
		public List<String> instructions = new ArrayList<String>();

		boolean isSale() {
			return reason != null;
		}

		/** XXL bonus for buying one: 1% of the base price. */
		int bonus() {
			return price / 100;
		}
	}

	public static class Review {
		public int id, item, mark, rating;
		public String name, date, pros, cons, resume, usage;
	}

	public static class Action {
		public int id, cat;
		public String alias, title, body, image, dateFrom, dateTo, d1, d2, d3;
		public List<Integer> items = new ArrayList<Integer>();
	}

	public static class Banner {
		public int id, item;
		public String name, url, image, tag;
	}

	public static class Page {
		public int id, parentId, level, order;
		public String alias, title, body, redirect;
	}

	public static class Tariff {
		public String typeId, title, description;
		public int cost, perKg, days, minKg;
		public boolean precise;
		/** [from "HH:mm", to "HH:mm", extra cost] */
		public List<Object[]> intervals;
	}

	public static class Street {
		public int id;
		public String city, name, zip;
		public List<String> houses;
	}

	public static class Firm {
		public String inn, kpp, name, okpo, address, bankName, bik, corr, account, email;
	}

	public static class Person {
		public int id, cityId;
		public String email, password, firstName, lastName, patronymic, phone, birthday;
		public boolean npl;
	}

	/** An order the seeded user collected before (it makes his bonus balance and history). */
	public static class Past {
		public int userId, shopId, daysAgo;
		public List<int[]> rows;
	}

	public static class Social {
		public String provider, token;
		public int userId;
	}

	public static class Claim {
		public int userId;
		public String order, department, text, reply, date, typename;
	}

	public List<City> cities;
	public Map<String, String> contacts;
	public List<Outlet> shops;
	public List<Category> categories, actionCategories;
	public List<Named> brands;
	public List<Filter> filters, numericFilters;
	public List<Good> items;
	public List<Review> reviews;
	public List<Action> actions;
	public List<Banner> banners;
	public int bannerDelay, freeDeliveryFrom;
	public List<Page> pages;
	/** Section name of GET pages → id of the root page of its tree. */
	public Map<String, Integer> sections;
	public List<Past> pastOrders;
	public String privacyPolicy;
	public List<Tariff> tariffs;
	public Map<String, Integer> lifting;
	public List<Street> streets;
	public List<Firm> registry;
	public List<Person> users;
	public List<Social> socialLogins;
	public Map<String, Object> loyalty;
	public Map<String, Integer> promoCodes;
	public List<Claim> claims;

	/** Reads data.json from the class path, else from the source tree (Maven runs in the project dir). */
	static Data load() {
		String name = "data.json";
		String prop = System.getProperty("galtavan.backend.data");
		try {
			if (prop != null) {
				return MAPPER.readValue(new File(prop), Data.class);
			}
			InputStream in = Data.class.getResourceAsStream(name);
			if (in != null) {
				try {
					return MAPPER.readValue(in, Data.class);
				} finally {
					in.close();
				}
			}
			String rel = "stubs/server/" + Data.class.getPackage().getName().replace('.', '/') + "/" + name;
			for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
				File f = new File(dir, rel);
				if (f.isFile()) {
					return MAPPER.readValue(f, Data.class);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + name, e);
		}
		throw new IllegalStateException(name + " not found on the class path nor under stubs/server");
	}

	/** An ordered JSON object from name/value pairs; null values are left out. */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				map.put((String) kv[i], kv[i + 1]);
			}
		}
		return map;
	}

	static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	static long parse(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern).parse(text).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	static final long DAY = 24L * 3600 * 1000;

	static <T> List<T> page(List<T> all, int page, int size) {
		if (size <= 0) {
			size = 30;
		}
		int from = Math.max(0, (Math.max(page, 1) - 1) * size);
		return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}
}
