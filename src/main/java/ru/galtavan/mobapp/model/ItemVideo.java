/*
 * Immutable holder for one video string from JSON, created by Jackson via the JsonCreator
 * constructor; other keys are ignored.
 */
package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemVideo {
	@JsonCreator
	public ItemVideo(@JsonProperty("video") String video) {
		super();
		this.video = video;
	}

	public final String video;

}
