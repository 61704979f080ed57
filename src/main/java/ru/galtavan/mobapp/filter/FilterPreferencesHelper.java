/*
 * A map from string keys to FilterPreferences that adds no behaviour.
 */
package ru.galtavan.mobapp.filter;

import java.util.HashMap;

public class FilterPreferencesHelper extends HashMap<String, FilterPreferences> {
}
