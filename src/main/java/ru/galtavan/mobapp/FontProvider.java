/*
 * Exposes a FontsUtils object to code that holds a FontProvider.
 */
package ru.galtavan.mobapp;

import ru.galtavan.mobapp.util.FontsUtils;

public interface FontProvider {
    FontsUtils getFontUtils();
}
