/*
 * A Jackson target that keeps only the body field and skips any other JSON property instead of
 * failing.
 */
package ru.galtavan.mobapp.server.map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrivacyPolicy {
	public String body;
}
