/*
 * Lets a screen ask its host to open a dialog for dialing a number.
 */
package ru.galtavan.mobapp.fragment;

public interface Caller {
	public void openDialDialog(String number);
}
