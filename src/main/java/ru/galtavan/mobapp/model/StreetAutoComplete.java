/*
 * An ArrayList of Street that adds no fields or methods of its own.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

public class StreetAutoComplete extends ArrayList<Street>{

}
