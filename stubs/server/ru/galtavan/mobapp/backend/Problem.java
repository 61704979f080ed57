package ru.galtavan.mobapp.backend;

/** An API error: answered with HTTP 200 as {"exception": name, "message": message}. */
class Problem extends RuntimeException {

	final String name;

	Problem(String name, String message) {
		super(message);
		this.name = name;
	}
}
