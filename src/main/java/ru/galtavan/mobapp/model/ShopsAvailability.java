/*
 * A HashMap from Integer keys to String values, with no added members.
 */
package ru.galtavan.mobapp.model;

import java.util.HashMap;

public class ShopsAvailability extends HashMap<Integer, String> {

}
