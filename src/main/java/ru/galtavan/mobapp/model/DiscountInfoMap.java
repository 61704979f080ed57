/*
 * A concrete HashMap from integer keys to DiscountInfo entries, ignoring unknown JSON properties.
 */
package ru.galtavan.mobapp.model;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscountInfoMap extends HashMap<Integer, DiscountInfo> {
}
