package ru.galtavan.mobapp.fragment.order.shop;

import java.util.HashMap;
import java.util.List;

import ru.galtavan.mobapp.model.TariffInfo;

/**
 * Delivery tariffs grouped under one key (a date or a tariff title, whichever the outer map does
 * not use): key to the tariff entries offered for it.
 */
public class Tariffs extends HashMap<String, List<TariffInfo>> {
    private static final long serialVersionUID = 1L;
}
