package ru.galtavan.mobapp.util;

import ru.galtavan.mobapp.model.City;

/**
 * Lets code read the current city without knowing where it is stored.
 */
public interface CityProvider {
    /** Возвращает текущий город */
    City getCity();
}
