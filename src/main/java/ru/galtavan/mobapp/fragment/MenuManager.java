/*
 * Declares one method, refreshOptionsMenu, for implementers to provide.
 */
package ru.galtavan.mobapp.fragment;

public interface MenuManager {
    void refreshOptionsMenu();
}
