/*
 * Named ArrayList type for ItemCharacteristicsUnit entries, with no behaviour of its own.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

/**
 * ArrayList для {@link ItemCharacteristicsUnit}
 */
public class ItemCharacteristicsList extends ArrayList<ItemCharacteristicsUnit> {
    private static final long serialVersionUID = 1L;
}
