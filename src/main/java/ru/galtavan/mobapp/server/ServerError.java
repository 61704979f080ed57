package ru.galtavan.mobapp.server;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * Error body of the API, sent with HTTP 200: {"exception":"NoPartnerAuthProblem","message":"..."}.
 * Unknown properties are deliberately not ignored: StdResponseHandler tries this class first, and
 * any reply with another key must fail here and be parsed as the expected model instead; a reply
 * without an exception name ("{}", an empty map model) is not an error either.
 */
@JsonPropertyOrder({
	"exception",
	"message"
})
public class ServerError {

	@JsonProperty("exception")
	private String exception;

	@JsonProperty("message")
	private String message;

	@JsonProperty("exception")
	public String getException() {
		return exception;
	}

	@JsonProperty("exception")
	public void setException(String exception) {
		this.exception = exception;
	}

	@JsonProperty("message")
	public String getMessage() {
		return message;
	}

	@JsonProperty("message")
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return exception + ": " + message;
	}
}
