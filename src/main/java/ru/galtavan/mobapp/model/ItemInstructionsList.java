/*
 * Typed list, so Jackson can deserialize a JSON array into ItemInstructions elements.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemInstructionsList extends ArrayList<ItemInstructions> {

}
