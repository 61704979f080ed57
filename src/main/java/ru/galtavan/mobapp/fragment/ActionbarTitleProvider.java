/*
 * Supplies the text a screen shows as its action bar title.
 */
package ru.galtavan.mobapp.fragment;

public interface ActionbarTitleProvider {
	String getTitle();
}
