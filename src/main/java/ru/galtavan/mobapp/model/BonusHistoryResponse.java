/*
 * Named ArrayList of Bonus entries, a concrete target type for a JSON array.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

public class BonusHistoryResponse extends ArrayList<Bonus> {
}
