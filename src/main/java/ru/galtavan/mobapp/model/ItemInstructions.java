/*
 * Immutable description of one instruction document for a good, built by Jackson through the
 * JsonCreator constructor from instructionId, goodId, name and link; unrecognised JSON keys are
 * ignored.
 */
package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemInstructions {
	@JsonCreator
	public ItemInstructions(@JsonProperty("instructionId") long instructionId, @JsonProperty("goodId") long goodId,
			@JsonProperty("name") String name, @JsonProperty("link") String link) {
		super();
		this.instructionId = instructionId;
		this.goodId = goodId;
		this.name = name;
		this.link = link;
	}

	public final long instructionId;
	public final long goodId;
	public final String name;
	public final String link;

}
