package ru.galtavan.mobapp.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One API request: query and path parameters, the JSON body and the caller's session. */
class Req {

	final Map<String, String> q;
	final Map<String, Object> body;
	final Session s;

	Req(Map<String, String> q, Map<String, Object> body, Session s) {
		this.q = q;
		this.body = body != null ? body : new HashMap<String, Object>();
		this.s = s;
	}

	String str(String name) {
		return q.get(name);
	}

	int num(String name) {
		Long v = Catalog.num(q.get(name));
		if (v == null) throw new Problem("BadRequestProblem", "Parameter " + name + " is required");
		return v.intValue();
	}

	int num(String name, int def) {
		return q.get(name) == null ? def : num(name);
	}

	/** A body value as text (numbers too); null when absent or JSON null. */
	String text(String name) {
		Object v = body.get(name);
		return v == null ? null : v.toString();
	}

	int integer(String name, int def) {
		Object v = body.get(name);
		if (v instanceof Number) return ((Number) v).intValue();
		if (v instanceof String && ((String) v).matches("-?\\d+")) return Integer.parseInt((String) v);
		return def;
	}

	boolean flag(String name) {
		return Boolean.TRUE.equals(body.get(name)) || "true".equals(body.get(name));
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> obj(String name) {
		Object v = body.get(name);
		return v instanceof Map ? (Map<String, Object>) v : null;
	}

	List<Integer> ids(String name) {
		List<Integer> out = new ArrayList<Integer>();
		Object v = body.get(name);
		if (v instanceof List) for (Object o : (List<?>) v) if (o instanceof Number) out.add(((Number) o).intValue());
		return out;
	}

	/** Basket rows [{itemId, amount}] as {itemId, amount} pairs. */
	List<int[]> rows() {
		List<int[]> out = new ArrayList<int[]>();
		Object v = body.get("rows");
		if (v instanceof List) {
			for (Object o : (List<?>) v) {
				if (!(o instanceof Map)) continue;
				Object id = ((Map<?, ?>) o).get("itemId"), amount = ((Map<?, ?>) o).get("amount");
				if (id instanceof Number) out.add(new int[] { ((Number) id).intValue(), amount instanceof Number ? ((Number) amount).intValue() : 1 });
			}
		}
		return out;
	}
}
