/*
 * Contract for screens that track the selected city: cityUpdated reports a change since the last
 * check, and updateCityId records the current id.
 */
package ru.galtavan.mobapp.fragment;

public interface UpdateableCity {
    public boolean cityUpdated();
    public void updateCityId();
}
