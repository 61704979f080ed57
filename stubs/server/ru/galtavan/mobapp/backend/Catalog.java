package ru.galtavan.mobapp.backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static ru.galtavan.mobapp.backend.Data.m;

/**
 * Catalog rules of the backend replacement: prices by region and buyer, availability by shop,
 * category listings and search with filters, facets, sorting and paging, and the JSON shapes of
 * goods, categories and shops.
 */
class Catalog {

	final Data d;
	final Map<Integer, Data.Good> goods = new LinkedHashMap<Integer, Data.Good>();
	final Map<Integer, Data.Category> cats = new LinkedHashMap<Integer, Data.Category>();
	final Map<Integer, Data.City> cities = new LinkedHashMap<Integer, Data.City>();
	final Map<Integer, Data.Outlet> shops = new LinkedHashMap<Integer, Data.Outlet>();
	final Map<Integer, Integer> shopIndex = new HashMap<Integer, Integer>();
	final Map<Integer, String> brands = new HashMap<Integer, String>();

	Catalog(Data d) {
		this.d = d;
		for (Data.Good g : d.items) goods.put(g.id, g);
		for (Data.Category c : d.categories) cats.put(c.id, c);
		for (Data.City c : d.cities) cities.put(c.id, c);
		for (int i = 0; i < d.shops.size(); i++) {
			shops.put(d.shops.get(i).id, d.shops.get(i));
			shopIndex.put(d.shops.get(i).id, i);
		}
		for (Data.Named b : d.brands) brands.put(b.id, b.name);
	}

	/* ------------------------------------------------------------------ regions, prices, stock */

	/** The top-level city (region) of a city; unknown ids fall back to the first region. */
	Data.City region(int cityId) {
		Data.City c = cities.get(cityId);
		while (c != null && c.parentId != 0) c = cities.get(c.parentId);
		return c != null ? c : d.cities.get(0);
	}

	List<Data.Outlet> regionShops(int cityId) {
		List<Data.Outlet> list = new ArrayList<Data.Outlet>();
		int region = region(cityId).id;
		for (Data.Outlet o : d.shops) if (region(o.cityId).id == region) list.add(o);
		return list;
	}

	int stock(Data.Good g, int shopId) {
		Integer i = shopIndex.get(shopId);
		return i == null ? 0 : g.stock[i];
	}

	/** Retail price in the session's region. */
	long basePrice(Data.Good g, Session s) {
		return Math.round(g.price * region(s.cityId).priceFactor);
	}

	/** The price the session's buyer pays: a legal person (selected contractor) gets the second price. */
	long price(Data.Good g, Session s) {
		long base = basePrice(g, s);
		return s.contractorId != 0 ? Math.round(base * 0.97) : base;
	}

	/** The registered buyer's price: 3 % off the retail one. */
	long secondPrice(Data.Good g, Session s) {
		return Math.round(basePrice(g, s) * 0.97);
	}

	/** The second price less the loyalty discount of the logged-in participant, 0 when there is none. */
	long loyaltyPrice(Data.Good g, Session s) {
		int pct = s.loyaltyDiscount();
		return pct == 0 || g.isSale() ? 0 : Math.round(secondPrice(g, s) * (100 - pct) / 100.0);
	}

	String status(Data.Good g, int cityId) {
		for (Data.Outlet o : regionShops(cityId)) if (stock(g, o.id) > 0) return "AVAILABLE";
		return g.wh > 0 ? "SUBORDER" : "NOT_AVAILABLE";
	}

	int mark(Data.Good g) {
		int sum = 0, n = 0;
		for (Data.Review r : d.reviews) if (r.item == g.id) { sum += r.mark; n++; }
		return n == 0 ? 0 : Math.round((float) sum / n);
	}

	int reviewCount(Data.Good g) {
		int n = 0;
		for (Data.Review r : d.reviews) if (r.item == g.id) n++;
		return n;
	}

	boolean activeAction(Data.Action a) {
		long now = System.currentTimeMillis();
		return Data.parse(Data.DATE_TIME, a.dateFrom) <= now && now <= Data.parse(Data.DATE_TIME, a.dateTo);
	}

	/* ------------------------------------------------------------------ JSON shapes */

	/** model.Item */
	Map<String, Object> item(Data.Good g, Session s) {
		Data.Category cat = cats.get(g.cat), group = cats.get(cat.parentId), portal = cats.get(group.parentId);
		long base = basePrice(g, s);
		List<Object> labels = new ArrayList<Object>();
		if ("hit".equals(g.label)) labels.add(m("id", 1, "name", "Хит продаж", "dataLayer", "hit", "color", "#E53935"));
		if ("new".equals(g.label)) labels.add(m("id", 2, "name", "Новинка", "dataLayer", "new", "color", "#43A047"));
		if (g.isSale()) labels.add(m("id", 3, "name", "Уценка", "dataLayer", "discount", "color", "#FB8C00"));
		List<Object> actions = new ArrayList<Object>();
		for (Data.Action a : d.actions) if (activeAction(a) && a.items.contains(g.id)) actions.add(m("id", a.id, "name", a.title));
		return m("id", g.id, "name", g.name, "longName", g.name + ", арт. " + g.article, "article", g.article,
				"price", price(g, s), "firstPrice", base, "secondPrice", secondPrice(g, s), "thirdPrice", Math.round(base * 0.95),
				"loyaltyPrice", loyaltyPrice(g, s), "startPrice", g.startPrice > 0 ? Math.round(g.startPrice * region(s.cityId).priceFactor) : 0,
				"xxlBonus", g.bonus(), "photoId", g.photo, "numberOfImages", g.images, "mark", mark(g), "markCount", reviewCount(g),
				"reviewCount", reviewCount(g), "discussionCount", 0, "status", status(g, s.cityId),
				"warrantyMonth", String.valueOf(g.warranty), "warrantyDays", String.valueOf(g.warranty * 30), "warrantyHasServiceCenter", g.warranty > 12,
				"brandId", String.valueOf(g.brand), "brandName", brands.get(g.brand), "vendorId", String.valueOf(g.brand), "vendorName", brands.get(g.brand),
				"categoryId", String.valueOf(cat.id), "categoryName", cat.name, "categoryColor", cat.color, "categoryGroupId", String.valueOf(group.id),
				"categoryGroupName", group.name, "portalName", portal.name, "labels", labels, "marketingActions", actions);
	}

	List<Object> items(Collection<Data.Good> list, Session s) {
		List<Object> out = new ArrayList<Object>();
		for (Data.Good g : list) out.add(item(g, s));
		return out;
	}

	/** model.SuperPriceItem: an item with its old price and the photo URL. */
	Map<String, Object> superPriceItem(Data.Good g, Session s) {
		Map<String, Object> m = item(g, s);
		m.put("photoUrl", "//img.shop.example/p/mid/" + g.photo + ".jpg");
		m.put("marketingProductColorType", g.startPrice > 0 ? "RED" : "GREEN");
		return m;
	}

	/** model.Category; goodsCount counts the goods of the reply's kind (sale ones in discount replies), discountGoodsCount the sale goods. */
	Map<String, Object> category(Data.Category c, boolean discount) {
		Data.Category parent = cats.get(c.parentId);
		return m("id", c.id, "name", c.name, "alias", c.alias, "imageUrl", "//img.shop.example/cat/" + c.alias + ".png",
				"categoryName", parent == null ? null : parent.name, "goodsCount", count(c.id, discount), "discount", discount,
				"discountCategoryId", c.id, "discountGoodsCount", count(c.id, true));
	}

	int count(int catId, boolean sale) {
		int n = 0;
		for (Data.Good g : d.items) if (g.isSale() == sale && under(g.cat, catId)) n++;
		return n;
	}

	boolean under(int catId, int ancestor) {
		for (Data.Category c = cats.get(catId); c != null; c = cats.get(c.parentId)) if (c.id == ancestor) return true;
		return false;
	}

	List<Object> children(int parentId, boolean discount) {
		List<Object> out = new ArrayList<Object>();
		for (Data.Category c : d.categories) {
			if (c.parentId == parentId && count(c.id, discount) > 0) out.add(category(c, discount));
		}
		return out;
	}

	/** Leaf categories under a category that hold sale goods (the discount catalog's second level). */
	List<Object> discountLeaves(int parentId) {
		List<Object> out = new ArrayList<Object>();
		for (Data.Category c : d.categories) {
			if (c.id != parentId && under(c.id, parentId) && isLeaf(c.id) && count(c.id, true) > 0) out.add(category(c, true));
		}
		return out;
	}

	boolean isLeaf(int catId) {
		for (Data.Category c : d.categories) if (c.parentId == catId) return false;
		return true;
	}

	Data.Category byAlias(String alias) {
		for (Data.Category c : d.categories) if (c.alias.equals(alias)) return c;
		return null;
	}

	/** model.ItemBreadcrumbsList, root to leaf. */
	List<Object> breadcrumbs(int catId) {
		List<Object> out = new ArrayList<Object>();
		for (Data.Category c = cats.get(catId); c != null; c = cats.get(c.parentId)) out.add(0, m("id", c.id, "name", c.name, "alias", c.alias));
		return out;
	}

	/** model.Shop */
	Map<String, Object> shop(Data.Outlet o) {
		Data.City c = cities.get(o.cityId);
		String address = (c.parentId != 0 ? "" : c.name + ", ") + o.address;
		return m("id", o.id, "cityId", o.cityId, "alias", o.alias, "catalogAddress", address, "basketAddress", address,
				"phone", o.phone, "description", o.dayAndNight ? "Круглосуточный магазин" : "Магазин", "metro", o.metro, "metroColor", o.metroColor,
				"mapUrl", "http://maps.example/?ll=" + o.lon + "," + o.lat, "yandexCoords", o.lon + "," + o.lat, "outpost", o.outpost,
				"dayAndNight", o.dayAndNight, "sapShopId", "S" + (1000 + o.id), "businessHours", o.hoursCustomers,
				"hoursCustomers", o.hoursCustomers, "hoursCompanies", o.hoursCompanies);
	}

	/** model.City with its child localities. */
	Map<String, Object> city(Data.City c) {
		Data.City r = region(c.id);
		List<Object> children = new ArrayList<Object>();
		for (Data.City x : d.cities) if (x.parentId == c.id) children.add(city(x));
		return m("id", c.id, "parentId", c.parentId, "name", c.name, "alias", c.alias, "regionName", r.region,
				"childCities", children.isEmpty() ? null : children, "namePrepositional", c.prep, "namePrepositionalRegion", r.prepRegion,
				"deliveryAvailable", r.delivery, "phone", r.phone, "phoneCode", r.phoneCode, "emailCorp", d.contacts.get("emailCorp"),
				"emailDelivery", d.contacts.get("emailDelivery"), "emailRetail", d.contacts.get("emailRetail"), "emailWarranty", d.contacts.get("emailWarranty"));
	}

	/* ------------------------------------------------------------------ listings */

	/** A listing request: filters, sorting and paging (see routes.txt, FILTERS). */
	static class Query {
		String text, sort;
		Long min, max;
		Set<Integer> brandIds = new HashSet<Integer>(), shopIds = new HashSet<Integer>();
		Map<Integer, Set<Integer>> options = new HashMap<Integer, Set<Integer>>();
		Map<Integer, Double[]> numeric = new HashMap<Integer, Double[]>();
		int sub, page, size;
		boolean discount;

		Query(Map<String, String> q) {
			text = q.get("query");
			sort = q.get("sort");
			min = num(q.get("minPrice"));
			max = num(q.get("maxPrice"));
			brandIds = ids(q.get("brands"));
			shopIds = ids(q.get("shops"));
			sub = (int) (long) or(num(q.get("subcategory")), 0L);
			page = (int) (long) or(num(q.get("page")), 1L);
			size = (int) (long) or(num(q.get("size")), 30L);
			discount = "true".equals(q.get("discount"));
			for (String part : split(q.get("options"), ";")) {
				String[] kv = part.split(":", 2);
				Set<Integer> set = new HashSet<Integer>();
				for (String o : split(kv.length > 1 ? kv[1] : "", "\\|")) set.add(Integer.valueOf(o.trim()));
				options.put(Integer.valueOf(kv[0].trim()), set);
			}
			for (String part : split(q.get("numeric"), ";")) {
				String[] kv = part.split(":", 2), range = (kv.length > 1 ? kv[1] : "-").split("-", -1);
				numeric.put(Integer.valueOf(kv[0].trim()), new Double[] { dbl(range[0]), dbl(range.length > 1 ? range[1] : "") });
			}
		}
	}

	static List<String> split(String s, String regex) {
		List<String> out = new ArrayList<String>();
		if (s != null) for (String p : s.split(regex)) if (!p.trim().isEmpty()) out.add(p.trim());
		return out;
	}

	static Set<Integer> ids(String s) {
		Set<Integer> out = new java.util.LinkedHashSet<Integer>();
		for (String p : split(s, ",")) out.add(Integer.valueOf(p));
		return out;
	}

	static Long num(String s) {
		try {
			return s == null || s.trim().isEmpty() ? null : Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			throw new Problem("BadRequestProblem", "Not a number: " + s);
		}
	}

	static Double dbl(String s) {
		return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
	}

	static <T> T or(T v, T def) {
		return v != null ? v : def;
	}

	/** Whether a good passes the query's filters; the filter named by skip is left out (for its own facet). */
	boolean passes(Data.Good g, Query q, Session s, String skip) {
		long p = price(g, s);
		if (!"price".equals(skip) && ((q.min != null && p < q.min) || (q.max != null && p > q.max))) return false;
		if (!"brands".equals(skip) && !q.brandIds.isEmpty() && !q.brandIds.contains(g.brand)) return false;
		for (Map.Entry<Integer, Set<Integer>> e : q.options.entrySet()) {
			if (!("opt" + e.getKey()).equals(skip) && !e.getValue().isEmpty() && !e.getValue().contains(g.opts.get(e.getKey()))) return false;
		}
		for (Map.Entry<Integer, Double[]> e : q.numeric.entrySet()) {
			Double v = g.num.get(e.getKey());
			Double[] r = e.getValue();
			if (!("num" + e.getKey()).equals(skip) && (v == null || (r[0] != null && v < r[0]) || (r[1] != null && v > r[1]))) return false;
		}
		if (!"shops".equals(skip) && !q.shopIds.isEmpty()) {
			boolean any = false;
			for (int shopId : q.shopIds) any |= stock(g, shopId) > 0;
			if (!any) return false;
		}
		return "sub".equals(skip) || q.sub == 0 || under(g.cat, q.sub);
	}

	List<Data.Good> filter(List<Data.Good> base, Query q, Session s, String skip) {
		List<Data.Good> out = new ArrayList<Data.Good>();
		for (Data.Good g : base) if (passes(g, q, s, skip)) out.add(g);
		return out;
	}

	void sort(List<Data.Good> list, String sort, final Session s) {
		Comparator<Data.Good> c;
		if ("BY_PRICE_ASC".equals(sort) || "BY_PRICE_PER_ITEM".equals(sort)) {
			c = (a, b) -> Long.compare(price(a, s), price(b, s)); // every good is sold by the piece
		} else if ("BY_PRICE_DESC".equals(sort)) {
			c = (a, b) -> Long.compare(price(b, s), price(a, s));
		} else if ("BY_NAME".equals(sort)) {
			c = (a, b) -> a.name.compareToIgnoreCase(b.name);
		} else if ("BY_RECENCY".equals(sort)) {
			c = (a, b) -> Integer.compare(a.age, b.age);
		} else if ("BY_RATING".equals(sort)) {
			c = (a, b) -> Integer.compare(mark(b) * 1000 + reviewCount(b), mark(a) * 1000 + reviewCount(a));
		} else {
			c = (a, b) -> Integer.compare(b.sold, a.sold);
		}
		Collections.sort(list, c.thenComparing((a, b) -> Integer.compare(a.id, b.id)));
	}

	/** The facets, counts and the page shared by category listings and search. */
	Map<String, Object> listing(List<Data.Good> base, Query q, Session s) {
		List<Data.Good> found = filter(base, q, s, null);
		sort(found, q.sort, s);
		long min = Long.MAX_VALUE, max = 0;
		Set<Integer> leafCats = new java.util.TreeSet<Integer>();
		Map<Integer, Integer> brandCount = new TreeMap<Integer, Integer>();
		for (Data.Good g : base) {
			min = Math.min(min, price(g, s));
			max = Math.max(max, price(g, s));
			leafCats.add(g.cat);
			brandCount.put(g.brand, 0);
		}
		for (Data.Good g : filter(base, q, s, "brands")) brandCount.put(g.brand, brandCount.get(g.brand) + 1);
		List<Object> brandList = new ArrayList<Object>();
		for (Map.Entry<Integer, Integer> e : brandCount.entrySet()) {
			brandList.add(m("id", e.getKey(), "name", brands.get(e.getKey()), "goodAmount", e.getValue()));
		}
		List<Object> filterList = new ArrayList<Object>(), numericList = new ArrayList<Object>();
		for (Data.Filter f : d.filters) {
			if (!leafCats.contains(f.categoryId)) continue;
			Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
			for (Data.Good g : filter(base, q, s, "opt" + f.id)) {
				Integer o = g.opts.get(f.id);
				if (o != null) counts.put(o, counts.containsKey(o) ? counts.get(o) + 1 : 1);
			}
			List<Object> options = new ArrayList<Object>();
			for (Object[] o : f.options) options.add(m("id", o[0], "name", o[1], "goodAmount", or(counts.get((Integer) o[0]), 0)));
			filterList.add(m("id", f.id, "title", f.title, "filters", options));
		}
		for (Data.Filter f : d.numericFilters) {
			if (!leafCats.contains(f.categoryId)) continue;
			double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
			for (Data.Good g : base) {
				Double v = g.num.get(f.id);
				if (v != null) { lo = Math.min(lo, v); hi = Math.max(hi, v); }
			}
			if (lo <= hi) numericList.add(m("id", f.id, "title", f.title, "measure", f.measure, "range", m("from", (int) Math.floor(lo), "to", (int) Math.ceil(hi))));
		}
		List<Object> shopList = new ArrayList<Object>();
		List<Data.Good> forShops = filter(base, q, s, "shops");
		for (Data.Outlet o : regionShops(s.cityId)) {
			int n = 0;
			for (Data.Good g : forShops) if (stock(g, o.id) > 0) n++;
			shopList.add(m("id", o.id, "name", shop(o).get("catalogAddress"), "goodAmount", n));
		}
		Map<Integer, Integer> catCount = new TreeMap<Integer, Integer>();
		for (Data.Good g : filter(base, q, s, "sub")) catCount.put(g.cat, or(catCount.get(g.cat), 0) + 1);
		List<Object> catFilters = new ArrayList<Object>();
		for (Map.Entry<Integer, Integer> e : catCount.entrySet()) catFilters.add(categoryFilter(cats.get(e.getKey()), e.getValue(), q.discount));
		int available = 0, onAction = 0, superPrice = 0;
		for (Data.Good g : found) {
			if ("AVAILABLE".equals(status(g, s.cityId))) available++;
			if (g.startPrice > 0) superPrice++;
			for (Data.Action a : d.actions) if (activeAction(a) && a.items.contains(g.id)) { onAction++; break; }
		}
		return m("found", found, "page", items(Data.page(found, q.page, q.size), s), "goodsCount", found.size(),
				"minPrice", base.isEmpty() ? 0 : min, "maxPrice", max, "brands", brandList, "filters", filterList, "numeric", numericList,
				"shops", shopList, "categoryFilters", catFilters, "available", available, "onAction", onAction, "superPrice", superPrice);
	}

	/** ItemListSearch.CategoryFilter */
	Map<String, Object> categoryFilter(Data.Category c, int count, boolean discount) {
		return m("id", c.id, "name", c.name, "alias", c.alias, "goodsCount", count, "discountCategoryId", c.id,
				"folder", !isLeaf(c.id), "subcategories", !isLeaf(c.id), "discountGoodsCount", discount ? count : 0, "sort", c.id, "discountCategory", discount);
	}

	/** Goods of a category (any level), ordinary or sale ones. */
	List<Data.Good> categoryGoods(int catId, boolean sale) {
		List<Data.Good> out = new ArrayList<Data.Good>();
		for (Data.Good g : d.items) if (g.isSale() == sale && under(g.cat, catId)) out.add(g);
		return out;
	}

	/** model.CategoryInfo for GET catalog/category-info. */
	Map<String, Object> categoryInfo(Data.Category c, Query q, Session s) {
		Map<String, Object> l = listing(categoryGoods(c.id, q.discount), q, s);
		List<Object> subs = new ArrayList<Object>();
		for (Data.Category x : d.categories) if (x.parentId == c.id && count(x.id, q.discount) > 0) subs.add(category(x, q.discount));
		return m("category", category(c, q.discount), "items", l.get("page"), "goodsCount", l.get("goodsCount"), "available", l.get("available"),
				"minPrice", l.get("minPrice"), "maxPrice", l.get("maxPrice"), "brands", l.get("brands"), "filters", l.get("filters"),
				"numericFilters", l.get("numeric"), "availabilityInShops", l.get("shops"), "categoryFilters", l.get("categoryFilters"), "subcategories", subs);
	}

	/** model.ItemListSearch for GET search. */
	Map<String, Object> search(Query q, Session s) {
		String text = q.text == null ? "" : q.text.trim();
		boolean tooShort = text.length() < 2;
		List<Data.Good> base = tooShort ? new ArrayList<Data.Good>() : textMatches(text, q.discount);
		String corrected = null;
		if (base.isEmpty() && !tooShort) {
			String fixed = layout(text);
			if (!fixed.equals(text) && !(base = textMatches(fixed, q.discount)).isEmpty()) corrected = fixed;
		}
		Map<String, Object> l = listing(base, q, s);
		Data.Category sub = cats.get(q.sub);
		return m("query", text, "goodsAmount", l.get("goodsCount"), "categoryFilters", l.get("categoryFilters"), "brands", l.get("brands"),
				"warranties", new ArrayList<Object>(), "labels", new ArrayList<Object>(), "filterGroups", l.get("filters"),
				"marketingActions", l.get("onAction"), "superPrice", l.get("superPrice"), "minPrice", l.get("minPrice"), "maxPrice", l.get("maxPrice"),
				"minPriceExplicit", q.min, "maxPriceExplicit", q.max, "availabilityInShops", l.get("shops"), "goodList", l.get("page"),
				"category", sub == null ? null : categoryFilter(sub, ((List<?>) l.get("found")).size(), q.discount), "correctedQuery", corrected,
				"querySizeIncorrect", tooShort, "rootSearchingEmpty", base.isEmpty());
	}

	/** Goods whose name, brand, category or article contain every word (words over 4 letters also by their stem). */
	List<Data.Good> textMatches(String text, boolean sale) {
		List<Data.Good> out = new ArrayList<Data.Good>();
		for (Data.Good g : d.items) {
			if (g.isSale() != sale) continue;
			StringBuilder hay = new StringBuilder(g.name).append(' ').append(brands.get(g.brand)).append(' ').append(g.article);
			for (Data.Category c = cats.get(g.cat); c != null; c = cats.get(c.parentId)) hay.append(' ').append(c.name);
			String h = norm(hay.toString());
			boolean all = true;
			for (String w : norm(text).split("[\\s,.;]+")) {
				if (w.isEmpty()) continue;
				all &= h.contains(w) || (w.length() > 4 && h.contains(w.substring(0, w.length() - 2)));
			}
			if (all) out.add(g);
		}
		return out;
	}

	static String norm(String s) {
		return s.toLowerCase(new Locale("ru")).replace('ё', 'е');
	}

	private static final String LAT = "qwertyuiop[]asdfghjkl;'zxcvbnm,.`", CYR = "йцукенгшщзхъфывапролджэячсмитьбюё";

	/** Text typed with the Latin keyboard layout instead of the Russian one. */
	static String layout(String text) {
		StringBuilder sb = new StringBuilder();
		for (char ch : text.toLowerCase(Locale.ROOT).toCharArray()) {
			int i = LAT.indexOf(ch);
			sb.append(i >= 0 ? CYR.charAt(i) : ch);
		}
		return sb.toString();
	}

	/* ------------------------------------------------------------------ goods details */

	Data.Good good(int id) {
		Data.Good g = goods.get(id);
		if (g == null) throw new Problem("ResourceNotFoundProblem", "Good " + id + " not found");
		return g;
	}

	List<Data.Good> goods(Collection<Integer> ids) {
		List<Data.Good> out = new ArrayList<Data.Good>();
		for (int id : ids) if (goods.containsKey(id)) out.add(goods.get(id));
		return out;
	}

	/** model.ItemCharacteristicsList: main data, option filters and numeric values, then the item's own properties. */
	List<Object> characteristics(Data.Good g) {
		List<Object> main = new ArrayList<Object>(), tech = new ArrayList<Object>(), other = new ArrayList<Object>();
		main.add(unit("Бренд", brands.get(g.brand), null, true));
		main.add(unit("Артикул", g.article, null, false));
		main.add(unit("Гарантия", String.valueOf(g.warranty), "мес.", true));
		for (Data.Filter f : d.filters) {
			for (Object[] o : f.options) if (o[0].equals(g.opts.get(f.id))) tech.add(unit(f.title, (String) o[1], null, true));
		}
		for (Data.Filter f : d.numericFilters) {
			Double v = g.num.get(f.id);
			if (v != null) tech.add(unit(f.title, v == Math.floor(v) ? String.valueOf(v.longValue()) : String.valueOf(v).replace('.', ','), f.measure, true));
		}
		tech.add(unit("Вес", String.valueOf(g.kg).replace('.', ','), "кг", false));
		for (String[] p : g.props) other.add(unit(p[0], p[1], null, false));
		return new ArrayList<Object>(java.util.Arrays.asList(m("groupId", 1, "groupName", "Основные", "characteristics", main),
				m("groupId", 2, "groupName", "Технические характеристики", "characteristics", tech),
				m("groupId", 3, "groupName", "Дополнительно", "characteristics", other)));
	}

	private static Map<String, Object> unit(String title, String value, String measure, boolean main) {
		return m("title", title, "value", value, "measure", measure, "main", main, "hidden", false);
	}

	/** model.ItemAvailabilityInShopList: the region's shops; a shop without the good offers it from the warehouse in 2 days. */
	List<Object> availability(Data.Good g, Session s) {
		List<Object> out = new ArrayList<Object>();
		for (Data.Outlet o : regionShops(s.cityId)) {
			int n = stock(g, o.id);
			String status = n > 0 ? "AVAILABLE" : g.wh > 0 && !g.isSale() ? "SUBORDER" : "NOT_AVAILABLE";
			long when = System.currentTimeMillis() + (n > 0 ? 0 : 2 * Data.DAY);
			Map<String, Object> shop = shop(o);
			out.add(m("shopId", String.valueOf(o.id), "amount", n > 0 ? n : "SUBORDER".equals(status) ? g.wh : 0, "name", shop.get("catalogAddress"),
					"status", status, "date", "NOT_AVAILABLE".equals(status) ? null : Data.format(Data.DATE, when), "goodId", g.id,
					"price", String.valueOf(price(g, s)), "metroLineColor", o.metroColor, "metroStation", o.metro, "basketAddress", shop.get("basketAddress")));
		}
		return out;
	}

	/** model.DiscountInfo of a sale good (null for others). */
	Map<String, Object> discountInfo(Data.Good g, Session s) {
		if (!g.isSale()) return null;
		long was = Math.round(g.basePrice * region(s.cityId).priceFactor), now = basePrice(g, s);
		return m("discountReason", g.reason, "savingPercent", (int) Math.round(100.0 * (was - now) / was), "saving", (int) (was - now));
	}

	/** model.Review */
	Map<String, Object> review(Data.Review r) {
		return m("id", r.id, "mark", r.mark, "date", r.date, "resume", r.resume, "pros", r.pros, "contras", r.cons,
				"userInfo", m("name", r.name), "rating", r.rating, "durationOfUsage", r.usage);
	}
}
