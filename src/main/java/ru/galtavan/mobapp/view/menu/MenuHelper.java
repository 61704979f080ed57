/*
 * Contract for helpers that adjust an already inflated Menu in init.
 */
package ru.galtavan.mobapp.view.menu;

import android.view.Menu;

public interface MenuHelper {
    public void init(Menu menu);
}
