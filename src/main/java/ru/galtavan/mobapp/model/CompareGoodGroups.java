package ru.galtavan.mobapp.model;

import java.util.HashMap;

/**
 * Список групп сравнения товаров
 */
@SuppressWarnings("serial")
public class CompareGoodGroups extends HashMap<Integer, Integer> {
}
