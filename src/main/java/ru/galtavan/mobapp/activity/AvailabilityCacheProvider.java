/*
 * Lets a component hand out the shared AvailabilityCache instance.
 */
package ru.galtavan.mobapp.activity;

import ru.galtavan.mobapp.AvailabilityCache;

public interface AvailabilityCacheProvider{
    AvailabilityCache getAvailabilityCache();
}
